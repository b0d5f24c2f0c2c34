package kd.bos.open.res.service;

import kd.bos.open.res.model.ThirdAppApplyDto;
import kd.bos.open.res.model.ThirdAppApplyInfoDto;
import kd.bos.service.authorize.model.ApiCommonResult;

/**
 * Stand-in for the resource centre's third-party app apply service: answers the app applied for, from
 * the settings "thirdapp.clientid" and "thirdapp.secret", or error code "1" when none is set.
 */
public class ThirdAppApplyClientService {

	public ApiCommonResult<ThirdAppApplyDto> findThirdAppApplyInfo(ThirdAppApplyInfoDto info) {
		String clientId = System.getProperty("thirdapp.clientid");
		if (clientId == null || clientId.isBlank()) {
			return new ApiCommonResult<>("1", null);
		}
		return new ApiCommonResult<>("0", new ThirdAppApplyDto(clientId, System.getProperty("thirdapp.secret")));
	}
}

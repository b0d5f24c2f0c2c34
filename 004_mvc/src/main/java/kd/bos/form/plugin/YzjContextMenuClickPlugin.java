package kd.bos.form.plugin;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.ClientMethod;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.mvc.form.MobileFormView;

/**
 * Shares a mobile page through the client app when the user picks the share item of the page's
 * context menu.
 */
public class YzjContextMenuClickPlugin extends AbstractMobFormPlugin {

	@Override
	public void itemClick(ItemClickEvent evt) {
		if ("yzjshare".equals(evt.getItemKey())) {
			Map<String, Object> param = new HashMap<>();
			param.put("formId", getView().getFormShowParameter().getFormId());
			param.put("pageId", getView().getPageId());
			((MobileFormView) getView()).callClientAppMethod(ClientMethod.Share, param);
		}
	}
}

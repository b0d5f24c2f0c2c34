/*
 * Records, removes and lists a user's favorites per bound form through a new UserFavoriteDAO on
 * each call. Additions are checked against a cap of 50 before insert and answered with localized
 * messages from the bos-business-dao resource app. Removal and listing both resolve records by
 * user, form and a list of data ids.
 */
package kd.bos.userfavorite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.userconfig.UserFavorite;
import kd.bos.orm.util.CollectionUtils;

/**
 * 收藏列表服务类
 */
public final class UserFavoriteService {
    /**
     * 状态为收藏
     */
    private static final int USERFAVORITE_STATUS_COLLECT = 0;

    private static final String BUSINESS_DAO_MSG_APPID = "bos-business-dao";

    /**
     * 禁止实例化
     */
    private UserFavoriteService() {

    }

    /**
     * 收藏列表
     */
    public static String addUserFavoriteList(long userId, String billFormId, String... pkIds) {
        UserFavoriteDAO userFavoriteDAO = new UserFavoriteDAO();
        // count feeds both the cap check and addUserFavorites; num stays 0 when pkIds is null or
        // empty, so that case falls through to the failure message.
        int count = 0;
        int num = 0;
        if (pkIds != null && pkIds.length > 0) {
            List<UserFavorite> list = new ArrayList<>(pkIds.length);
            for (String pkId : pkIds) {
                UserFavorite userFavorite = new UserFavorite();
                userFavorite.setUserId(userId);
                userFavorite.setBinddingNum(billFormId);
                // A blank id still produces an entry, only without a data id.
                if (!StringUtils.isBlank(pkId)) {
                    userFavorite.setDataId(pkId);
                }
                userFavorite.setStatus(USERFAVORITE_STATUS_COLLECT);
                list.add(userFavorite);
            }
            if (!CollectionUtils.isEmpty(list)) {
                UserFavorite userFavorite = list.get(0);
                // The first entry serves as the count criteria because every entry shares user,
                // form and status; for example count 49 passes this check while count 50 returns
                // the limit message.
                count = userFavoriteDAO.countUserFavorite(userFavorite);
                // 收藏数量上限为50
                if (count >= 50) {
                    return ResManager.loadKDString("您的收藏已达上限，请取消部分收藏后再试",
                            "UserFavoriteService_0", BUSINESS_DAO_MSG_APPID);
                }
                num = userFavoriteDAO.addUserFavorites(list, count);
            }
        }
        // Success rests only on addUserFavorites reporting a positive number.
        if (num > 0) {
            return ResManager.loadKDString("收藏成功",
                    "UserFavoriteService_1", BUSINESS_DAO_MSG_APPID);
        }
        return ResManager.loadKDString("收藏失败",
                "UserFavoriteService_2", BUSINESS_DAO_MSG_APPID);
    }

    /**
     * 取消收藏
     */
    public static void removeUserFavorites(long userId, String billFormId, String... pkIds) {

        UserFavoriteDAO userFavoriteDAO = new UserFavoriteDAO();
        // Arrays.asList throws on a null pkIds array, so callers must pass at least an empty
        // array.
        List<UserFavorite> userFavorites = userFavoriteDAO.getUserFavorites(userId, billFormId, Arrays.asList(pkIds));
        userFavoriteDAO.removeUserFavorites(userFavorites);
    }

    /**
     * 获取用户收藏列表
     */
    public static List<UserFavorite> getUserFavorites(long userId, String billFormId) {
        UserFavoriteDAO userFavoriteDAO = new UserFavoriteDAO();
        UserFavorite userFavorite = new UserFavorite();
        userFavorite.setUserId(userId);
        userFavorite.setBinddingNum(billFormId);
        userFavorite.setStatus(USERFAVORITE_STATUS_COLLECT);
        // The strings found for collected entries are resolved to full records by the same lookup
        // removeUserFavorites uses.
        List<String> userFavoriteData = userFavoriteDAO.getUserFavoriteData(userFavorite);
        return userFavoriteDAO.getUserFavorites(userId, billFormId, userFavoriteData);
    }
}

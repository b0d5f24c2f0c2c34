/*
 * Tests UserFavoriteService's static calls: adding data ids returns a result message, removal
 * drops one id, and getUserFavorites reads the rest back for a user and entity. Each test works on
 * its own user id.
 */
package kd.bos.userfavorite;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.jupiter.api.Test;

import kd.bos.entity.userconfig.UserFavorite;

class UserFavoriteServiceTest {

	/**
	 * Sorting the data ids makes the comparison independent of the order the service returns
	 * favorites in.
	 */
	static List<String> dataIds(long user) {
		return UserFavoriteService.getUserFavorites(user, "bill").stream().map(UserFavorite::getDataId)
				.sorted().collect(Collectors.toList());
	}

	@Test
	void addGetRemove() {
		assertEquals("收藏成功", UserFavoriteService.addUserFavoriteList(1, "bill", "10", "11", "12"));
		UserFavoriteService.removeUserFavorites(1, "bill", "11");
		assertEquals(List.of("10", "12"), dataIds(1));
		// Adding with no data ids at all gives the failure message.
		assertEquals("收藏失败", UserFavoriteService.addUserFavoriteList(1, "bill"));
	}

	@Test
	void limitOf50() {
		// Ids "0" to "54", five more than the limit of 50 checked below.
		String[] ids = IntStream.range(0, 55).mapToObj(String::valueOf).toArray(String[]::new);
		assertEquals("收藏成功", UserFavoriteService.addUserFavoriteList(2, "bill", ids));
		assertEquals(50, dataIds(2).size());
		assertEquals("您的收藏已达上限，请取消部分收藏后再试", UserFavoriteService.addUserFavoriteList(2, "bill", "99"));
	}

	@Test
	void blankPkIdStored() {
		// A pkId of one space is accepted and stored, but reads back with a null data id.
		assertEquals("收藏成功", UserFavoriteService.addUserFavoriteList(3, "bill", " "));
		List<UserFavorite> list = UserFavoriteService.getUserFavorites(3, "bill");
		assertEquals(1, list.size());
		assertNull(list.get(0).getDataId());
	}
}

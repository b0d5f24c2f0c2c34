/*
 * A plain bean for one favorites row. It holds the user's id, the bound form number, the kept data
 * id and a status, and UserFavoriteDAO reads and writes rows of this shape.
 */
package kd.bos.entity.userconfig;

/**
 * One bill a user keeps among the favorites of a form.
 */
public class UserFavorite {

	/**
	 * The row's own key. UserFavoriteDAO matches on it when deleting, but gives every new row a
	 * fresh key when inserting.
	 */
	private long id;
	private long userId;
	private String binddingNum;
	private String dataId;
	/**
	 * Counting and listing by data id match this value exactly.
	 */
	private int status;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getBinddingNum() {
		return binddingNum;
	}

	public void setBinddingNum(String binddingNum) {
		this.binddingNum = binddingNum;
	}

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}

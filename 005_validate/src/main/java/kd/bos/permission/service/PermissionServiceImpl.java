/*
 * Answers permission queries directly from two tables and holds no state between calls.
 * checkPermission counts matching t_perm_userperm rows, and checkPermissionBatch calls it once or
 * twice for each object. matchDataRule gets the user's rule from getDataRuleScript, uses
 * FieldChecker to find the entry or sub-entry the rule reads, and evaluates the rule on each row
 * of that entity, which ExtendedDataEntitySet builds from the loaded bills. Every call reads the
 * database again.
 */
package kd.bos.permission.service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.ExpressionContext;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.model.CheckDimObjParam;
import kd.bos.service.operation.validate.FieldChecker;

/**
 * Function permissions granted to users per dimension (organisation), app, entity and permission
 * item (t_perm_userperm), and data rules per user, entity and permission item (t_perm_datarule).
 */
public class PermissionServiceImpl implements PermissionService {

	@Override
	public int checkPermission(long userId, String dimType, long dimId, String appId, String entityNum,
			String permItemId) {
		// A dimId of 0 and a blank appId each drop their condition, so the call then matches a
		// grant in any organisation or app. For example, dimId 5 with appId "test" adds both
		// conditions, giving six parameters.
		List<Object> params = new ArrayList<>(List.of(userId, dimType, entityNum, permItemId));
		String sql = "select count(*) from t_perm_userperm where fuserid = ? and fdimtype = ? and fentitytypeid = ? and fpermitemid = ?";
		if (dimId != 0L) {
			sql += " and fdimid = ?";
			params.add(dimId);
		}
		if (StringUtils.isNotBlank(appId)) {
			sql += " and fappid = ?";
			params.add(appId);
		}
		// Any matching row gives 1. A count of zero, or no result row, gives 0.
		return DB.query(DBRoute.base, sql, params.toArray(), rs -> rs.next() && rs.getInt(1) > 0) ? 1 : 0;
	}

	@Override
	public List<CheckDimObjParam> checkPermissionBatch(long userId, String appId, String entityNum,
			String permItemId, List<CheckDimObjParam> dimObjParams) {
		List<CheckDimObjParam> denied = new ArrayList<>();
		for (CheckDimObjParam param : dimObjParams) {
			// An object is denied only when its organisation fails and its assist organisation, if
			// set, also fails. A null assist organisation leaves the main organisation to decide
			// alone.
			if (checkPermission(userId, "DIM_ORG", param.getDimensionOrg(), appId, entityNum, permItemId) != 1
					&& (param.getAssistDimensionOrg() == null || checkPermission(userId, "DIM_ORG",
							param.getAssistDimensionOrg(), appId, entityNum, permItemId) != 1)) {
				denied.add(param);
			}
		}
		return denied;
	}

	@Override
	public String getDataRuleScript(long userId, String appId, String entityNum, String permItemId,
			Map<String, Object> customParam) {
		List<String> rules = DB.query(DBRoute.base,
				"select frule from t_perm_datarule where fuserid = ? and fentitytypeid = ? and fpermitemid = ?",
				new Object[] { userId, entityNum, permItemId }, rs -> {
					List<String> list = new ArrayList<>();
					while (rs.next()) {
						list.add(rs.getString(1));
					}
					return list;
				});
		// A single rule is returned as stored. Several rules are each put in parentheses and
		// joined by "or", so rules a and b give "(a) or (b)". With no rules, the join gives the
		// empty string.
		if (rules.size() == 1) {
			return rules.get(0);
		}
		List<String> parts = new ArrayList<>();
		rules.forEach(rule -> parts.add("(" + rule + ")"));
		return String.join(" or ", parts);
	}

	@Override
	public Map<Object, Boolean> matchDataRule(long userId, String appId, String entityNum, String permItemId,
			QFilter[] filters, Map<String, Object> customParam) {
		String script = getDataRuleScript(userId, appId, entityNum, permItemId, customParam);
		BOSExpression expr = new BOSExpression(script);
		// The script is parsed before any data is read, so a malformed rule throws instead of
		// failing every bill.
		if (expr.isError()) {
			throw new KDBizException(expr.getErrMessage());
		}
		MainEntityType type = EntityMetadataCache.getDataEntityType(entityNum);
		FieldChecker fields = new FieldChecker(type);
		fields.check(expr.getVars());
		// A rule on an entry (or sub-entry) field is evaluated on its rows: a bill passes if one row does.
		Set<? extends EntityType> entries = fields.getSubEntrys().isEmpty() ? fields.getEntrys() : fields.getSubEntrys();
		// Sub-entries are used over entries. With several, the first one met among the
		// expression's vars is used. With neither, the bill itself is the row that is evaluated.
		String rowKey = entries.isEmpty() ? entityNum : entries.iterator().next().getName();
		Map<Object, Boolean> result = new HashMap<>();
		DynamicObject[] bills = BusinessDataReader.loadFromCache(entityNum, filters).values().toArray(new DynamicObject[0]);
		for (DynamicObject bill : bills) {
			// Each bill starts as passing only when there is no rule. With a rule, a bill that has
			// no rows of rowKey stays failing.
			result.put(bill.getPkValue(), StringUtils.isBlank(script));
		}
		if (StringUtils.isBlank(script)) {
			return result;
		}
		for (ExtendedDataEntity row : new ExtendedDataEntitySet(bills).FindByEntityKey(rowKey)) {
			RowDataModel model = new RowDataModel(rowKey, type);
			model.setRowContext(row.getDataEntity(), row.getRowIndex());
			// Only a Boolean TRUE counts, and any other result leaves the bill as it was, so one
			// matching row is enough. For example, rows with qty 1 and 9 under "entryentity.qty >
			// 5" make the bill pass.
			if (Boolean.TRUE.equals(CalcExprParser.getExpressionValue(expr, new ExpressionContext(model), null))) {
				result.put(row.getBillPkId(), true);
			}
		}
		return result;
	}
}

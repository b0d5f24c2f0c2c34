/*
 * Checks that the current user may run the current operation on the bill entities being validated:
 * first a function permission check, then a data rule check. initializeConfiguration reads the
 * request options and sorts the bill entities into two lists. Entities with a usable primary key
 * are checked in the database by key; the rest are checked by evaluating the user's data rule
 * script row by row. For the second list it also fetches and parses the script and picks which
 * entity's rows to validate. validate runs the function check, either one org-free check or a
 * batch check per organization. If that passes, checkDataRulePermission reports failures as fatal
 * errors on the main entities, and function-permission failures are also written to the security
 * log.
 */
package kd.bos.service.operation.validate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.AppInfo;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.RowDataModel;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.entity.validate.ValidateExpressionContext;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.log.api.AppLogInfo;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.PermissionService;
import kd.bos.permission.model.CheckDimObjParam;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.TimeServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.utils.LogPrintUtil;
import kd.bos.utils.SecurityTypeEnum;

/**
 * The instance fields are filled by preparePropertys and initializeConfiguration and read later by
 * validate and checkDataRulePermission, so those two methods must run before validate.
 */
public class FunctionPermValidator extends AbstractValidator {

	private static Log log = LogFactory.getLog(FunctionPermValidator.class);
	/**
	 * Read from the "skipCheckDataPermission" option; when true, checkDataRulePermission returns
	 * at once and initializeConfiguration prepares no data rule state.
	 */
	private boolean skipCheckDataPerm = false;
	/**
	 * Also true when the settings record is missing (see hasEnableOldDataRule), which likewise
	 * turns off every data rule check here.
	 */
	private boolean hasEnableOldDataRule = false;
	private long userId = 0L;
	private String bizAppId = null;
	private String displayName = null;
	private String entityNum = null;
	/**
	 * The operation's own permission item, or for a save with none configured, one of two fixed
	 * item ids chosen by whether the first bill entity was loaded from the database.
	 */
	private String dataRulePermItemId = null;
	/**
	 * Bill entities whose data rule is checked by evaluating the script in memory; also triggers
	 * fetching and parsing the script.
	 */
	private List<ExtendedDataEntity> scriptCheckList = new ArrayList<>(8);
	/**
	 * Primary keys checked against the data rule in the database by matchDataRule; pkIdAndDyObjMap
	 * maps each key back to its entity so errors land on the right bill.
	 */
	private List<Object> pkIds = new ArrayList<>(8);
	private Map<Object, ExtendedDataEntity> pkIdAndDyObjMap = new HashMap<>(8);

	private String dataRuleScript = null;
	private String express = null;
	private BOSExpression expr = null;
	/**
	 * Starts true and is cleared only in preparePropertys, so entities go to the primary-key list
	 * only if preparePropertys ran before initializeConfiguration.
	 */
	private boolean needCalcExpr = true;
	/**
	 * Set when the entry or sub-entry the script refers to has no rows; main-entity rows then
	 * evaluate to false instead of running the script.
	 */
	private boolean subEntityEmptyData = false;
	private ExtendedDataEntity[] mainDataEntities = null;
	/**
	 * Key under which the whole extended data entity set is passed to getDataRuleScript alongside
	 * the option variables.
	 */
	public static final String CUSTOMPARAM_DATARULE_EXTDATAENTSET = "DataRule_CustParam_ExtendDataEntitySet";

	// 总体概述：判断有功能权限，但是含有多主体属性数据规则导致不能进行单据操作不能操作
	private boolean existMulPropDataRuleAtNotViewPerm = false; // 是否存在：有功能权限，并且含有多主体属性数据规则
	private String notSupportMsg_notViewPerm_mulBdDataRule = ""; // 有功能权限导致不能操作的提示消息
	private static final String ERRCODE_DATARULE_NOTSUPPORT_NOTVIEW_MULBD = "ERR_DATARULE_NOT_SUPPORTED_NOTVIEW_MULBD"; // 有多主体属性数据规则，节点：服务校验-(有功能权限)提示

	@Override
	public Set<String> preparePropertys() {
		// Unless the caller says the right is already granted ("ishasright"), the organization and
		// assist-organization fields are added so validate can read them for the batch check.
		Set<String> fldKeys = super.preparePropertys();
		// Clearing this lets entities with valid primary keys be checked by key in the database
		// instead of by script.
		needCalcExpr = false;
		boolean isHasRight = Boolean
				.parseBoolean(getOption().getVariableValue("ishasright", String.valueOf(false)));
		if (!isHasRight && StringUtils.isNotBlank(validateContext.getDimFldKey())) {
			fldKeys.add(validateContext.getDimFldKey());
		}
		if (!isHasRight && StringUtils.isNotBlank(validateContext.getDimAssistFldKey())) {
			fldKeys.add(validateContext.getDimAssistFldKey());
		}
		return fldKeys;
	}

	@Override
	public void initializeConfiguration() {
		super.initializeConfiguration();

		MainEntityType mainType = validateContext.getSubEntityType();
		// Anonymous requests on entities with anonymous control skip all setup, and validate skips
		// them the same way.
		if (skipAnonymousValidate(mainType)) {
			return;
		}

		this.userId = RequestContext.get().getCurrUserId();
		bizAppId = this.getOption().getVariableValue("currbizappid", null);

		displayName = mainType.getDisplayName().getLocaleValue();
		// Falls back to the entity's internal name when it has no localized display name, so error
		// messages never show a blank object name.
		displayName = StringUtils.isBlank(displayName) ? mainType.getName() : displayName;

		this.entityNum = mainType.getName();
		// Kept for validate, which attaches function-permission errors to these main entities.
		mainDataEntities = this.getExtendedDataEntitySet().FindByEntityKey(this.entityNum);

		this.skipCheckDataPerm = false;
		if (this.getOption().containsVariable("skipCheckDataPermission")) {
			this.skipCheckDataPerm = Boolean
					.parseBoolean(this.getOption().getVariableValue("skipCheckDataPermission"));
		}
		this.hasEnableOldDataRule = hasEnableOldDataRule();
		// Data rule preparation happens only when data rules are neither skipped by option nor
		// handled by the older rule mode.
		if (!this.skipCheckDataPerm && !this.hasEnableOldDataRule) {
			ExtendedDataEntity[] billDataEntities = this.getExtendedDataEntitySet().FindByEntityKey(this.entityNum);
			if (billDataEntities == null || billDataEntities.length == 0) {
				return;
			}

			for (ExtendedDataEntity dataEntity : billDataEntities) {
				Object pkId = dataEntity.getBillPkId();
				// A key is usable only if it is a non-zero Long or a non-blank String; for example
				// 0L, "" or an Integer key sends the entity to the script list.
				boolean isValidPkId=false;
				if(pkId instanceof Long) {
					Long pkIdLong=(Long)pkId;
					isValidPkId=pkId!=null&&pkIdLong!=0;
				}
				else if(pkId instanceof String) {
					String pkIdStr=(String)pkId;
					isValidPkId=pkId!=null && StringUtils.isNotBlank(pkIdStr);
				}
				
				//无需计算表达式且主键有效的数据按主键校验数据规则，其余数据按规则脚本逐行校验
				if (!needCalcExpr && isValidPkId) {
					this.pkIds.add(pkId);
					this.pkIdAndDyObjMap.put(pkId, dataEntity);
				} else {
					this.scriptCheckList.add(dataEntity);
				}
			}

			ExtendedDataEntity firstDataEntity = billDataEntities[0];
			String opPermItemId = getOperatePermItemId();
			this.dataRulePermItemId = opPermItemId;

			String operateKey = this.getOperateKey();

			// A save without its own permission item is checked against a fixed item, one for
			// updating an existing record and another for a new one, decided by the first entity
			// only.
			if ("save".equals(operateKey) && StringUtils.isEmpty(opPermItemId)) {
				boolean fromDataBase = firstDataEntity.getDataEntity().getDataEntityState().getFromDatabase();

				if (fromDataBase) {
					this.dataRulePermItemId = "4715a0df000000ac";
				} else {
					this.dataRulePermItemId = "47156aff000000ac";
				}
			}
			if (!CollectionUtils.isEmpty(this.scriptCheckList)) {
				Map<String, Object> customParam = new HashMap<>();
				customParam.put(CUSTOMPARAM_DATARULE_EXTDATAENTSET, this.getExtendedDataEntitySet());
				// The option variables are added after the entity set, so a variable with the same
				// key would replace it.
				customParam.putAll(this.getOption().getVariables());
				PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
				try {
					this.dataRuleScript = permissionService.getDataRuleScript(this.userId, this.bizAppId, this.entityNum,
							this.dataRulePermItemId, customParam);
				} catch (KDException e) {
					// Only the multi-property rule without view permission error is absorbed: the
					// flag makes checkDataRulePermission put the returned message on every row
					// instead of evaluating. Any other KDException is rethrown.
					ErrorCode errorCode = e.getErrorCode();
					// 多主体属性的多数据规则，并且没有查看权限，导循环节点：服务校验-(有功能权限)
					if (errorCode != null && (ERRCODE_DATARULE_NOTSUPPORT_NOTVIEW_MULBD.equals(errorCode.getCode()))) {
						this.existMulPropDataRuleAtNotViewPerm = true;
						this.notSupportMsg_notViewPerm_mulBdDataRule = errorCode.getMessage();
					}

					if (!this.existMulPropDataRuleAtNotViewPerm) {
						throw e;
					}
				}

				// The expression is parsed once per validator; a syntax error aborts the operation
				// with a message naming the bill, operation and expression.
				if (this.expr == null) {
					this.express = this.dataRuleScript;
					this.expr = new BOSExpression(this.express);
					if (this.expr.isError()) {
						throw new KDBizException(buildSyntaxErrMessage(this.expr.getErrMessage()));
					}
				}
				// Every variable in the script must be a field of the entity, and all of them must
				// come from at most one entry or sub-entry, since rows are evaluated one entity
				// key at a time.
				FieldChecker fieldChecker = new FieldChecker(this.getValidateContext().getSubEntityType());
				fieldChecker.check(this.expr.getVars());
				if (fieldChecker.isNotExistsFields()) {
					throw new KDBizException(buildSyntaxErrMessage(String.format(
							ResManager.loadKDString("字段%s不存在", "FunctionPermValidator_10",
									"bos-mservice-operation"),
							StringUtils.join(fieldChecker.getNotExistsFields().toArray(), ","))));
				}
				if (fieldChecker.isOverEntry()) {
					throw new KDBizException(buildSyntaxErrMessage(String.format(
							ResManager.loadKDString("字段不允许来自于多个单据体(%s)", "FunctionPermValidator_11",
									"bos-mservice-operation"),
							fieldChecker.getOverEntryNames("+"))));
				}
				// Chooses which rows checkDataRulePermission walks: the sub-entry the script uses,
				// else its entry, else the main entity. An empty sub-entry falls back to the
				// entry, or to the main entity if that is empty too.
				Set<SubEntryType> subEntrys = fieldChecker.getSubEntrys();
				Set<EntryType> entrys = fieldChecker.getEntrys();
				if (!subEntrys.isEmpty()) {
					this.entityKey = subEntrys.iterator().next().getName();
					ExtendedDataEntity[] subArray = this.getExtendedDataEntitySet()
							.FindByEntityKey(this.entityKey);
					if (subArray == null || subArray.length == 0) {
						this.subEntityEmptyData = true;
						if (!entrys.isEmpty()) {
							this.entityKey = entrys.iterator().next().getName();
							ExtendedDataEntity[] array = this.getExtendedDataEntitySet()
									.FindByEntityKey(this.entityKey);
							if (array == null || array.length == 0) {
								this.entityKey = mainType.getName();
							}
						}
					}
				} else if (!entrys.isEmpty()) {
					this.entityKey = entrys.iterator().next().getName();
					ExtendedDataEntity[] array = this.getExtendedDataEntitySet().FindByEntityKey(this.entityKey);
					if (array == null || array.length == 0) {
						// With the referenced entry empty, main-entity rows are validated and
						// subEntityEmptyData makes each of them fail.
						this.subEntityEmptyData = true;
						this.entityKey = mainType.getName();
					}
				} else {
					this.entityKey = mainType.getName();
				}
			}
		}
	}

	@Override
	public void validate() {
		MainEntityType mainType = this.validateContext.getSubEntityType();
		if (skipAnonymousValidate(mainType)) {
			return;
		}

		String permissionItemId = this.getOperatePermItemId();
		// 判断是否需要启用功能权限
		boolean isHasRight = Boolean
				.parseBoolean(getOption().getVariableValue("ishasright", String.valueOf(false)));
		// With "ishasright" set, or when the entity has no function control, only the data rule
		// check runs.
		if (isHasRight || !mainType.getPermissionControlType().isControlFunction()) {
			this.checkDataRulePermission();
			return;
		}
		// No permission item configured for the operation means no check at all, data rule
		// included.
		if (StringUtils.isEmpty(permissionItemId)) {
			return;
		}
		// When neither organization field exists on the entity, one check without an organization
		// is enough for all bills.
		if ((StringUtils.isBlank(validateContext.getDimFldKey())
				|| mainType.findProperty(validateContext.getDimFldKey()) == null)
				&& (StringUtils.isBlank(validateContext.getDimAssistFldKey())
						|| mainType.findProperty(validateContext.getDimAssistFldKey()) == null)) {
			int hasRight = PermissionServiceHelper.checkPermission(this.userId, "DIM_ORG", 0L,
					this.bizAppId, mainType.getName(), permissionItemId);
			// Any result other than 1 counts as no right: every main entity gets the same fatal
			// message and one security log entry is written.
			if (hasRight != 1) {
				String functionPermValidator = ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。",
						"FunctionPermValidator_8", "bos-mservice-operation");
				String content = String.format(functionPermValidator, displayName == null ? "" : displayName,
						getOperationName() == null ? "" : getOperationName());
				for (ExtendedDataEntity dataEntity : this.mainDataEntities) {
					this.addFatalErrorMessage(dataEntity, content);
				}

				LogPrintUtil.writeLog(SecurityTypeEnum.OVERPERMISSION, this.buildLogInfo(content, mainType));
			} else {
				this.checkDataRulePermission();
			}

		} else {
			// 组织权限检查
			List<CheckDimObjParam> dimObjParamList = new ArrayList<>();
			// Maps each bill's primary key, as a string, to its entity so batch results can be
			// attached to the right bill.
			Map<String, ExtendedDataEntity> idMap = new HashMap<>(16);
			CheckDimObjParam dimObjParam = null;
			for (ExtendedDataEntity dataEntity : this.mainDataEntities) {
				idMap.put(dataEntity.getBillPkId().toString(), dataEntity);
				dimObjParam = new CheckDimObjParam();
				// 判断分配组织字段是否为空
				if (StringUtils.isNotBlank(validateContext.getDimFldKey())) {
					DynamicObject dimFldObj = (DynamicObject) dataEntity.getDataEntity()
							.get(validateContext.getDimFldKey());
					Long dimFldValue = null;
					// A missing organization is marked with -1, and such a bill is not sent in the
					// batch at all. For example, organization 100 with no assist organization
					// sends a parameter carrying only organization 100.
					dimFldValue = dimFldObj == null ? -1L : Long.parseLong(dimFldObj.getPkValue().toString());
					if (dimFldValue != -1L) {
						dimObjParam.setDimensionOrg(dimFldValue);
						dimObjParam.setId(dataEntity.getBillPkId());
						dimObjParamList.add(dimObjParam);
					}
				}
				// 判断管控组织字段是否为空
				if (StringUtils.isNotBlank(validateContext.getDimAssistFldKey())) {
					DynamicObject dimAssistFldObj = (DynamicObject) dataEntity.getDataEntity()
							.get(validateContext.getDimAssistFldKey());
					Long dimAssistFldValue = null;
					dimAssistFldValue = dimAssistFldObj == null ? -1L
							: Long.parseLong(dimAssistFldObj.getPkValue().toString());
					if (dimAssistFldValue != -1L) {
						// The assist organization is set on the same parameter object, which is in
						// the batch only when the main organization was present.
						dimObjParam.setAssistDimensionOrg(dimAssistFldValue);
					}
				}
			}
			PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
			// 支持多组织批量校验
			List<CheckDimObjParam> resultList = permissionService.checkPermissionBatch(this.userId, this.bizAppId,
					mainType.getName(), permissionItemId, dimObjParamList);
			if (resultList == null) {
				String functionPermValidator = ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。",
						"FunctionPermValidator_8", "bos-mservice-operation");
				String content = String.format(functionPermValidator, displayName == null ? "" : displayName,
						getOperationName() == null ? "" : getOperationName());
				for (ExtendedDataEntity dataEntity : this.mainDataEntities) {
					this.addFatalErrorMessage(dataEntity, content);
				}
				LogPrintUtil.writeLog(SecurityTypeEnum.OVERPERMISSION, this.buildLogInfo(content, mainType));
			} else {
				String content = "";
				for (CheckDimObjParam result : resultList) {
					String functionPermValidator = null;
					try {
						functionPermValidator = ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。",
								"FunctionPermValidator_8", "bos-mservice-operation");
						content = String.format(functionPermValidator, displayName == null ? "" : displayName,
								getOperationName() == null ? "" : getOperationName());
						// One security log entry is written per denied bill; if building the
						// message fails, it is rebuilt without logging.
						LogPrintUtil.writeLog(SecurityTypeEnum.OVERPERMISSION, this.buildLogInfo(content, mainType));
					} catch (Exception e) {
						log.error(functionPermValidator);
						functionPermValidator = ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。",
								"FunctionPermValidator_8", "bos-mservice-operation");
						content = String.format(functionPermValidator, displayName == null ? "" : displayName,
								getOperationName() == null ? "" : getOperationName());
					}
					this.addFatalErrorMessage(idMap.get(result.getId().toString()), content);
				}
				// Data rules are checked only when no bill was denied.
				if (resultList != null && resultList.isEmpty()) {
					checkDataRulePermission();
				}
			}
		}
	}

	/**
	 * 数据规则权限校验
	 */
	private void checkDataRulePermission() {
		// Both paths below may run in one call: script evaluation for scriptCheckList rows, then
		// database matching for primary keys.
		if (this.skipCheckDataPerm || this.hasEnableOldDataRule) {
			return;
		}

		if (!CollectionUtils.isEmpty(scriptCheckList)) {
			Set<DynamicObject> notValidMainDataEntitySet = new HashSet<>();
			Set<DynamicObject> validMainDataEntitySet = new HashSet<>();
			// Walks the rows of the entity key chosen in initializeConfiguration, which may be
			// entry or sub-entry rows rather than bills.
			for (ExtendedDataEntity dataEntity : this.dataEntities) {
				// 多主体属性的多数据规则，并且没有查看权限
				if (this.existMulPropDataRuleAtNotViewPerm) {
					this.addFatalErrorMessage(dataEntity, this.notSupportMsg_notViewPerm_mulBdDataRule);
				} else {
					EntityType entityType = (EntityType) dataEntity.getDataEntity().getDataEntityType();
					EntityType mainType = entityType;
					DynamicObject mainDynamicObject = dataEntity.getDataEntity();
					// Climbs from the row to its bill, so results are gathered per bill and errors
					// are reported on bills.
					while (mainType.getParent() != null) {
						mainType = (EntityType) mainType.getParent();
						mainDynamicObject = mainDynamicObject.getParent();
					}
					boolean validateResult = false;
					// Empty script or "1=1" passes without evaluating, and "1!=1" fails.
					if (StringUtils.isEmpty(this.dataRuleScript)) {
						validateResult = true;
					} else if ("1=1".equals(this.dataRuleScript)) {
						validateResult = true;
					} else if ("1!=1".equals(this.dataRuleScript)) {
						validateResult = false;
					} else {
						RowDataModel rowModel = new RowDataModel(entityType.getName(), (MainEntityType) mainType);
						ValidateExpressionContext expContext = new ValidateExpressionContext(rowModel,
								this.getValidateContext());
						expContext.getRowDataModel().setRowContext(dataEntity.getDataEntity(), dataEntity.getRowIndex());
						Object exprValue = null;
						if (subEntityEmptyData && entityType.getName().equals(this.entityNum)) {
							exprValue = Boolean.FALSE;
						} else {
							exprValue = CalcExprParser.getExpressionValue(this.expr, expContext,
									this.getValidateContext().getFuncLib());
						}
						// A null expression value fails the row.
						if (exprValue != null) {
							validateResult = (Boolean) exprValue;
						} else {
							validateResult = false;
						}
					}
					// A bill passes if any of its rows passes: rows failing, passing, failing
					// leave it valid, because a pass removes it from the failed set and later
					// failures cannot re-add it.
					if (validateResult) {
						validMainDataEntitySet.add(mainDynamicObject);
						notValidMainDataEntitySet.remove(mainDynamicObject);
					} else {
						if (!validMainDataEntitySet.contains(mainDynamicObject)) {
							notValidMainDataEntitySet.add(mainDynamicObject);
						}
					}
				}

			}
			// 显示填充异常
			String permItemName = this.getPermItemName();

			// Errors are reported only on bills whose rows all failed.
			ExtendedDataEntity[] mainDataEntities = this.getExtendedDataEntitySet().FindByEntityKey(this.entityNum);
			for (ExtendedDataEntity mainDataEntity : mainDataEntities) {
				if (notValidMainDataEntitySet.contains(mainDataEntity.getDataEntity())) {
					this.addFatalErrorMessage(mainDataEntity,
							String.format(
									ResManager.loadKDString("不能%1$s。您没有【%2$s】【%3$s】的数据规则权限，请联系管理员。",
											"MODIFY_NOE_DRPERM", "bos-mservice-operation"),
									this.getOperationName(), this.displayName, permItemName));
				}
			}

		}

		if (!CollectionUtils.isEmpty(pkIds)) {

			// Sends all collected keys in one query filter on "id", so one service call covers
			// every bill.
			QFilter[] qfilters = new QFilter[] { new QFilter("id", "in", this.pkIds) };

			PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
			Map<Object, Boolean> dbCheckResultMap = null;
			try {
				dbCheckResultMap = permissionService.matchDataRule(this.userId, this.bizAppId, this.entityNum,
						this.dataRulePermItemId, qfilters, new HashMap<>(8));
			} catch (KDException e) {
				ErrorCode errorCode = e.getErrorCode();
				// 多主体属性的多数据规则，并且没有查看权限，导循环节点：服务校验-(有功能权限)
				if (errorCode != null && (ERRCODE_DATARULE_NOTSUPPORT_NOTVIEW_MULBD.equals(errorCode.getCode()))) {
					this.existMulPropDataRuleAtNotViewPerm = true;
					this.notSupportMsg_notViewPerm_mulBdDataRule = errorCode.getMessage();
				}

				if (!this.existMulPropDataRuleAtNotViewPerm) {
					throw e;
				}
			}

			String permItemName = this.getPermItemName();
			for (Object pkId : this.pkIds) {
				ExtendedDataEntity dataEntity = this.pkIdAndDyObjMap.get(pkId);

				// 多主体属性的多数据规则，并且没有查看权限
				if (this.existMulPropDataRuleAtNotViewPerm) {
					this.addFatalErrorMessage(dataEntity, this.notSupportMsg_notViewPerm_mulBdDataRule);
					continue;
				}

				if (dbCheckResultMap != null) {
					Boolean checkBool = dbCheckResultMap.get(pkId);

					// Only an explicit FALSE flags a bill; a key missing from the result, or a
					// null result map, raises no error.
					if (Boolean.FALSE.equals(checkBool)) {
						this.addFatalErrorMessage(dataEntity,
								String.format(
										ResManager.loadKDString("不能%1$s。您没有【%2$s】【%3$s】的数据规则权限，请联系管理员。",
												"MODIFY_NOE_DRPERM",
												"bos-mservice-operation"),
										this.getOperationName(), this.displayName, permItemName));
					}
				}
			}
		}
	}

	/**
	 * Returns the permission item's name from the cache, its id when the record is not found, or
	 * an empty string when there is no item.
	 */
	private String getPermItemName() {
		String permItemName = "";

		if (StringUtils.isNotEmpty(this.dataRulePermItemId)) {
			DynamicObject permItemDyn = BusinessDataServiceHelper.loadSingleFromCache(this.dataRulePermItemId,
					"perm_permitem");
			permItemName = null == permItemDyn ? this.dataRulePermItemId : permItemDyn.getString("name");
		}

		return permItemName;
	}

	/**
	 * Reads settings record 1 of perm_olddataruleenable; a missing record is treated as enabled.
	 */
	private static boolean hasEnableOldDataRule() {
		DynamicObject dObj = BusinessDataServiceHelper.loadSingleFromCache(Long.valueOf(1),
				"perm_olddataruleenable");
		if (dObj == null) {
			return true;
		}
		return dObj.getBoolean("enable_olddatarule");
	}

	/**
	 * 取权限操作对应的权限项
	 */
	private String getOperatePermItemId() {
		// The "permissionentityid" option, when set, decides whose operation metadata supplies the
		// permission item; returns null when there is no metadata for the operation key.
		String permissionEntityId = getOption().getVariableValue("permissionentityid", "");
		Map<String, Object> operateMetaMap = EntityMetadataCache
				.getDataEntityOperate(StringUtils.isNotBlank(permissionEntityId) ? permissionEntityId : this.entityNum,
						this.getOperateKey());
		if (operateMetaMap == null) {
			return null;
		}
		return (String) operateMetaMap.get("permission");
	}

	/**
	 * 构造消息主体
	 * 
	 * @param msg
	 * @param mainType
	 * @return
	 */
	private AppLogInfo buildLogInfo(String msg, MainEntityType mainType) {
		AppLogInfo logInfo = new AppLogInfo();
		logInfo.setUserID(Long.valueOf(RequestContext.get().getUserId()));
		String appId = "";
		String appNumber = getOption().getVariableValue("appnumber", "");
		// The app is taken from the "appnumber" option, else from the entity; for "bos" or a blank
		// value, the logged app id stays empty.
		if (StringUtils.isBlank(appNumber)) {
			appNumber = mainType.getAppId();
		}
		if (StringUtils.isNotBlank(appNumber) && !StringUtils.equalsIgnoreCase("bos",
				appNumber)) {
			AppInfo appInfo = AppMetadataCache.getAppInfo(appNumber);
			if (null != appInfo) {
				appId = appInfo.getId();
			}

		}
		logInfo.setBizAppID(appId);
		logInfo.setBizObjID(mainType.getName());
		logInfo.setOrgID(RequestContext.get().getOrgId());
		logInfo.setOpTime(TimeServiceHelper.now());
		logInfo.setClientType(RequestContext.get().getClient());
		logInfo.setClientIP(RequestContext.get().getLoginIP());
		logInfo.setOpName(getOperationName());
		logInfo.setOpDescription(msg);

		return logInfo;
	}

	/**
	 * Skips only when the entity uses anonymous user control and the current user id is "-1".
	 */
	private boolean skipAnonymousValidate(MainEntityType mainType) {
		return mainType.getPermissionControlType().isAnonymousUserControl()
				&& RequestContext.get().getUserId().equalsIgnoreCase("-1");
	}

	/**
	 * Formats a data-rule error with the bill's display name, the operation name, the raw
	 * expression text and the specific error.
	 */
	private String buildSyntaxErrMessage(String errContext) {
		return String.format(ResManager.loadKDString("%1$s-%2$s，数据规则的表达式(%3$s)：%4$s", "FunctionPermValidator_1",
				"bos-mservice-operation"),
				this.getValidateContext().getBillEntityType().getDisplayName().toString(), this.getOperationName(),
				this.express, errContext);
	}

}

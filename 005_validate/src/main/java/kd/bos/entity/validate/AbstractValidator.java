package kd.bos.entity.validate;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.OperateOption;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.ExtendedDataEntitySet;

/**
 * A check an operation runs on its data. The operation service hands it its context, asks for the
 * fields it needs to load, lets it initialize, gives it the rows of its entity key and lets it validate.
 */
public abstract class AbstractValidator {

	protected ValidateContext validateContext;
	/** The entity (bill, entry or sub-entry) whose rows are validated. */
	protected String entityKey;
	protected ExtendedDataEntity[] dataEntities;
	private final List<ValidationErrorInfo> validateResult = new ArrayList<>();

	public void setValidateContext(ValidateContext validateContext) {
		this.validateContext = validateContext;
		this.entityKey = validateContext.getSubEntityType().getName();
	}

	public ValidateContext getValidateContext() {
		return validateContext;
	}

	public OperateOption getOption() {
		return validateContext.getOption();
	}

	public String getOperateKey() {
		return validateContext.getOperateKey();
	}

	public String getOperationName() {
		return validateContext.getOperateName();
	}

	public ExtendedDataEntitySet getExtendedDataEntitySet() {
		return validateContext.getExtendedDataEntitySet();
	}

	public String getEntityKey() {
		return entityKey;
	}

	public void setDataEntities(ExtendedDataEntity[] dataEntities) {
		this.dataEntities = dataEntities;
	}

	/** The fields to load before validating. */
	public Set<String> preparePropertys() {
		return new HashSet<>();
	}

	public void initializeConfiguration() {
	}

	public abstract void validate();

	protected void addFatalErrorMessage(ExtendedDataEntity dataEntity, String message) {
		validateResult.add(new ValidationErrorInfo(getClass().getSimpleName(), dataEntity.getBillPkId(), message));
	}

	public List<ValidationErrorInfo> getValidateResult() {
		return validateResult;
	}
}

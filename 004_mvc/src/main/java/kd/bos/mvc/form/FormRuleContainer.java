/*
 * Supplies the rule lists that the inherited RuleContainer logic evaluates for one form view.
 * Entity rules and KFlow rules are loaded lazily from FormMetadataCache by form id and then cached
 * in two maps for the container's lifetime. The dependency lookups combine those cached rules with
 * rules contributed by fields that implement IFieldRuleHandle, and KFlow rules are appended to the
 * field and entity lookups without filtering. The three public raise methods each wrap an event
 * source in a trace span and pass it to super.raise. rebuildRowDataEntities widens header
 * field-change events to the whole bill.
 */
package kd.bos.mvc.form;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.trace.EntityTraceSpan;
import kd.bos.dataentity.trace.EntityTracer;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.property.FieldRuleArgs;
import kd.bos.entity.property.IFieldRuleHandle;
import kd.bos.entity.rule.AbstractRule;
import kd.bos.entity.rule.IRuleCompariseon;
import kd.bos.entity.rule.RaiseEventSource;
import kd.bos.entity.rule.RuleContainer;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.rule.FormRuleExecuteContext;

public class FormRuleContainer extends RuleContainer<FormRuleExecuteContext> {
	private static final String TRACE_TYPE_RULE = "formrule";
	private static final String BOS_FORM_MVC = "bos-form-mvc";
	private IFormView view;
	/**
	 * Entity rule lists keyed by entity name, as looked up in getEntityDependencyRules; null until
	 * the first call to getAllEntityRules.
	 */
	private Map<String, List<AbstractRule>> allEntityRules;
	/**
	 * KFlow rule lists for the form; null until the first call to getAllKRulesMap, and
	 * getAllKRules merges them into one flat list.
	 */
	private Map<String, List<AbstractRule>> allKFlowRules;

	public FormRuleContainer(IFormView view) {
		this.view = view;
	}

	@Override
	protected IDataModel getModel() {
		// Uses the view's model when bound to a view, otherwise the base container's model.
		return view != null ? this.view.getModel() : super.getModel();
	}

	protected Map<String, List<AbstractRule>> getAllEntityRules() {
		// The empty map is assigned before the count check, so a form with zero rules caches an
		// empty map and never queries FormMetadataCache again.
		if (this.allEntityRules == null) {
			this.allEntityRules = new HashMap();
			// Dereferences this.view without a null check, so this lookup needs a container built
			// with a view.
			if (this.view.getFormShowParameter().getFormConfig().getRuleCount() > 0) {
				this.allEntityRules = FormMetadataCache
						.getAllEntityRules(this.view.getFormShowParameter().getFormId());
			}
		}
		return this.allEntityRules;
	}
	

	protected Map<String, List<AbstractRule>> getAllKRulesMap() {
		if (this.allKFlowRules == null) {
			this.allKFlowRules = new HashMap();
			if (this.view.getFormShowParameter().getFormConfig().getKFlowRuleCount() > 0) {
				this.allKFlowRules = FormMetadataCache
						.getAllKFlowRules(this.view.getFormShowParameter().getFormId());
			}
		}
		return this.allKFlowRules;
	}
	
	/**
	 * Builds a new flat list on each call, so callers can add to it without touching the cached
	 * map.
	 */
	private List<AbstractRule> getAllKRules() {
		Map<String, List<AbstractRule>> allKFlowRules = this.getAllKRulesMap();
		List<AbstractRule> rules = new ArrayList();
		for(List<AbstractRule> KRules : allKFlowRules.values()) {
			rules.addAll(KRules);
		}
		return rules;
	}

	/**
	 * Result order is field-handle rules that depend on the raised field, then form entity rules
	 * that depend on it, then every KFlow rule. Dependencies are matched only by the raised
	 * property's name.
	 */
	protected List<AbstractRule> getFieldDependencyRules(IDataEntityProperty raiseProperty,
			RaiseEventType raiseEventType) {
		// Returns every entity rule of the form, flattened, whatever the arguments.
		List<AbstractRule> rules = getAllRules(null, null);

		// climb up to the main entity type owning the raised property
		IDataEntityType dataEntityType = raiseProperty.getParent();
		// Walks up the parents, e.g. field in a sub-entry goes SubEntryType to EntryType to
		// MainEntityType. If no main type is found, field-handle rules are skipped but entity and
		// KFlow rules are still added below.
		while(dataEntityType != null && !(dataEntityType instanceof MainEntityType)) {
			dataEntityType = dataEntityType.getParent();
		}
		List<AbstractRule> fieldRules = new ArrayList();
		if (dataEntityType != null) {
			// Empty string when there is no view or the show parameter has no status.
			String billStatus = (this.view != null) && (this.view.getFormShowParameter().getStatus() != null)
					? this.view.getFormShowParameter().getStatus().toString() : "";

			Map<String, IDataEntityProperty> fieldsMap = ((MainEntityType) dataEntityType).getAllFields();

			Iterator<Map.Entry<String, IDataEntityProperty>> fieldIt = fieldsMap.entrySet().iterator();
			while (fieldIt.hasNext()) {
				Map.Entry<String, IDataEntityProperty> fieldEntry = fieldIt.next();
				IDataEntityProperty property = fieldEntry.getValue();
				// The args carry the name of the entity that owns this field, not the entity of
				// the raised property.
				FieldRuleArgs args = new FieldRuleArgs(property.getParent().getName(), property, raiseEventType,
						billStatus);

				if ((property instanceof IFieldRuleHandle)) {
					List<AbstractRule> fieldPropAbR = ((IFieldRuleHandle) property).getFieldRules(args);
					for (AbstractRule abstractRule : fieldPropAbR) {
						if (abstractRule.getDepFldSet().contains(raiseProperty.getName())) {
							fieldRules.add(abstractRule);
						}
					}
				}
			}
		}
		for (AbstractRule abstractRule : rules) {
			if (abstractRule.getDepFldSet().contains(raiseProperty.getName())) {
				fieldRules.add(abstractRule);
			}
		}
		fieldRules.addAll(this.getAllKRules());
		return fieldRules;
	}

	/**
	 * Unlike getFieldDependencyRules, every field-handle rule is kept without a dependency check,
	 * and no entity or KFlow rules are added. Any type other than MainEntityType yields an empty
	 * list.
	 */
	protected List<AbstractRule> getFieldDependencyRulesByEntityType(IDataEntityType entity,
			RaiseEventType raiseEventType) {
		List<AbstractRule> fieldRules = new ArrayList();
		if ((entity instanceof MainEntityType)) {
			String billStatus = (this.view != null) && (this.view.getFormShowParameter().getStatus() != null)
					? this.view.getFormShowParameter().getStatus().toString() : "";
			Map<String, IDataEntityProperty> fieldsMap = ((MainEntityType) entity).getAllFields();

			Iterator<Map.Entry<String, IDataEntityProperty>> fieldIt = fieldsMap.entrySet().iterator();
			while (fieldIt.hasNext()) {
				Map.Entry<String, IDataEntityProperty> fieldEntry = fieldIt.next();
				IDataEntityProperty property = fieldEntry.getValue();
				FieldRuleArgs args = new FieldRuleArgs(property.getParent().getName(), property, raiseEventType,
						billStatus);

				if ((property instanceof IFieldRuleHandle)) {
					fieldRules.addAll(((IFieldRuleHandle) property).getFieldRules(args));
				}
			}
		}
		return fieldRules;
	}

	private List<AbstractRule> getAllRules(IDataEntityType entityType, RaiseEventType raiseEventType) {
		Map<String, List<AbstractRule>> allRules = getAllEntityRules();
		List<AbstractRule> rules = new ArrayList();
		for(List<AbstractRule> entityRules : allRules.values()) {
			rules.addAll(entityRules);
		}
		return rules;
	}

	protected List<AbstractRule> getEntityDependencyRules(IDataEntityType entity, RaiseEventType raiseEventType) {
		Map<String, List<AbstractRule>> allRules = getAllEntityRules();
		// Copies the cached list so that appending KFlow rules below leaves the cache unchanged;
		// an entity with no rules gets only the KFlow rules.
		List<AbstractRule> rules = allRules.containsKey(entity.getName()) ? new ArrayList(allRules.get(entity.getName())) : null;
		if (rules == null) {
			rules = new ArrayList();
		}
		rules.addAll(this.getAllKRules());
		return rules;
	}

	/**
	 * Sub-entries get no child rules. For an entry under the main type, rules come from entities
	 * whose parent has the entry's name. For the main type, they come from every other entity.
	 * Each getEntityDependencyRules call appends all KFlow rules again, so a main type with two
	 * entries gets the KFlow list twice.
	 */
	protected List<AbstractRule> getChildEntityDependencyRules(IDataEntityType entity, RaiseEventType raiseEventType) {
		List<AbstractRule> rules = new ArrayList();
		if ((entity instanceof SubEntryType)) {
			return rules;
		}
		if (((entity instanceof EntryType)) && ((entity.getParent() instanceof MainEntityType))) {
			MainEntityType mainType = (MainEntityType) entity.getParent();
			for (IDataEntityType entitytype : mainType.getAllEntities().values()) {
				if ((entitytype != null) && (entitytype.getParent() != null)
						&& (StringUtils.equals(entitytype.getParent().getName(), entity.getName()))) {
					rules.addAll(getEntityDependencyRules(entitytype, raiseEventType));
				}
			}
		} else if ((entity instanceof MainEntityType)) {
			MainEntityType mainType = (MainEntityType) entity;
			for (IDataEntityType entityType : mainType.getAllEntities().values()) {
				if ((entityType != null) && (!StringUtils.equals(entityType.getName(), entity.getName()))) {
					rules.addAll(getEntityDependencyRules(entityType, raiseEventType));
				}
			}
		}
		return rules;
	}

	protected IRuleCompariseon getRuleComparison() {
		return null;
	}

	@Override
	protected List<RowDataEntity> rebuildRowDataEntities(RaiseEventType raiseEventType, List<AbstractRule> rules,
			IDataEntityType eventTable, List<RowDataEntity> eventDataEntities) {
		boolean reloadEntryRows = false;
		// a header field change that triggers rules of another entity works on the whole bill
		if ((raiseEventType == RaiseEventType.FieldChanged) && ((eventTable instanceof MainEntityType))) {
			for (AbstractRule rule : rules) {
				if (!StringUtils.equals(eventTable.getName(), rule.getSource())) {
					reloadEntryRows = true;
					break;
				}
			}
		}
		if (!reloadEntryRows) {
			return super.rebuildRowDataEntities(raiseEventType, rules, eventTable, eventDataEntities);
		}
		// Replaces the event rows with a single row at index 0 holding the whole bill object, so
		// rules on entry entities see all entries.
		DynamicObject billObj = this.view.getModel().getDataEntity(true);
		List<RowDataEntity> list = new ArrayList();
		list.add(new RowDataEntity(0, billObj));
		return list;
	}

	/**
	 * Raises Initialized for the given rows inside a trace span. If the span's close fails after
	 * an error, the close error is added as suppressed, and the original throwable still
	 * propagates.
	 */
	public void raiseInitialized(IDataEntityType dataEntityType, List<RowDataEntity> dataEntities,
			FormRuleExecuteContext executeContext) {
		EntityTraceSpan span = EntityTracer.create("formrule", "FormRuleContainer.raiseInitialized");
		Throwable throwable = null;
		try {
			RaiseEventSource s = new RaiseEventSource(RaiseEventType.Initialized, dataEntities, dataEntityType);
			super.raise(s, executeContext);
		} catch (Throwable e) {
			throwable = e;
			throw e;
		} finally {
			if (span != null) {
				if (throwable != null) {
					try {
						span.close();
					} catch (Throwable closeError) {
						throwable.addSuppressed(closeError);
					}
				} else {
					span.close();
				}
			}
		}
	}

	/**
	 * The event source is the changed property, not an entity type. With FieldChanged, this is the
	 * path where rebuildRowDataEntities can switch to the whole bill.
	 */
	public void raiseDataChanged(IDataEntityProperty property, List<RowDataEntity> dataEntities,
			FormRuleExecuteContext executeContext) {
		EntityTraceSpan span = EntityTracer.create("formrule", "FormRuleContainer.raiseDataChanged");
		Throwable throwable = null;
		try {
			RaiseEventSource s = new RaiseEventSource(RaiseEventType.FieldChanged, dataEntities, property);
			super.raise(s, executeContext);
		} catch (Throwable e) {
			throwable = e;
			throw e;
		} finally {
			if (span != null) {
				if (throwable != null) {
					try {
						span.close();
					} catch (Throwable closeError) {
						throwable.addSuppressed(closeError);
					}
				} else {
					span.close();
				}
			}
		}
	}

	/**
	 * Raises ItemAdded for the new rows under its own trace span, using the same close handling as
	 * raiseInitialized.
	 */
	public void raiseItemAdded(IDataEntityType dataEntityType, List<RowDataEntity> dataEntities,
			FormRuleExecuteContext executeContext) {
		EntityTraceSpan span = EntityTracer.create("formrule", "FormRuleContainer.raiseItemAdded");
		Throwable throwable = null;
		try {
			RaiseEventSource s = new RaiseEventSource(RaiseEventType.ItemAdded, dataEntities, dataEntityType);
			super.raise(s, executeContext);
		} catch (Throwable e) {
			throwable = e;
			throw e;
		} finally {
			if (span != null) {
				if (throwable != null) {
					try {
						span.close();
					} catch (Throwable closeError) {
						throwable.addSuppressed(closeError);
					}
				} else {
					span.close();
				}
			}
		}
	}
}

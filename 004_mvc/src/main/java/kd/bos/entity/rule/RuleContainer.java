/*
 * Finds the rules an event raises through the subclass's lookup methods, may sort them, and runs
 * each one against the event's rows. For every rule, rowsOf maps each event row to the rows of the
 * rule's source entity: the row itself, an ancestor, or its descendants. The rule's precondition
 * is evaluated on each of those rows through a RowDataModel, and the true or false actions go to
 * the execute context together with that row.
 */
package kd.bos.entity.rule;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.ICollectionProperty;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RaiseEventType;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.entity.formula.BOSExpression;
import kd.bos.entity.formula.CalcExprParser;
import kd.bos.entity.formula.ExpressionContext;
import kd.bos.entity.formula.RowDataModel;

/**
 * Runs the rules an event raises: the subclass names the rules that depend on the event; each rule's
 * condition is evaluated on every row of its source entity among the event's rows (their entry rows
 * or the row above them) and its true or false actions run through the execute context.
 */
public abstract class RuleContainer<T extends IRuleExecuteContext> {

	/** The data the rules run on; a container without a form has none. */
	protected IDataModel getModel() {
		// raise calls getDataEntityType on this as soon as any rule is found, so a subclass that
		// has rules must return a model.
		return null;
	}

	protected abstract List<AbstractRule> getFieldDependencyRules(IDataEntityProperty raiseProperty,
			RaiseEventType raiseEventType);

	protected abstract List<AbstractRule> getFieldDependencyRulesByEntityType(IDataEntityType entity,
			RaiseEventType raiseEventType);

	protected abstract List<AbstractRule> getEntityDependencyRules(IDataEntityType entity,
			RaiseEventType raiseEventType);

	protected abstract List<AbstractRule> getChildEntityDependencyRules(IDataEntityType entity,
			RaiseEventType raiseEventType);

	protected abstract IRuleCompariseon getRuleComparison();

	protected List<RowDataEntity> rebuildRowDataEntities(RaiseEventType raiseEventType, List<AbstractRule> rules,
			IDataEntityType eventTable, List<RowDataEntity> eventDataEntities) {
		return eventDataEntities;
	}

	public void raise(RaiseEventSource source, T executeContext) {
		RaiseEventType type = source.getRaiseEventType();
		IDataEntityType eventTable = source.getDataEntityType();
		List<AbstractRule> rules = new ArrayList<>();
		// A field change looks rules up by the changed property alone; other events gather the
		// field, entity and child-entity rules of the event's entity.
		if (type == RaiseEventType.FieldChanged) {
			rules.addAll(getFieldDependencyRules(source.getProperty(), type));
		} else {
			rules.addAll(getFieldDependencyRulesByEntityType(eventTable, type));
			rules.addAll(getEntityDependencyRules(eventTable, type));
			rules.addAll(getChildEntityDependencyRules(eventTable, type));
		}
		// Returning here means getModel is never reached when nothing depends on the event.
		if (rules.isEmpty()) {
			return;
		}
		// Without a comparator the rules run in lookup order.
		if (getRuleComparison() != null) {
			rules.sort(getRuleComparison());
		}
		// Subclasses may widen or replace the rows; by default the event's own rows are used.
		List<RowDataEntity> rows = rebuildRowDataEntities(type, rules, eventTable, source.getDataEntities());
		MainEntityType mainType = getModel().getDataEntityType();
		for (AbstractRule rule : rules) {
			BOSExpression expr = new BOSExpression(rule.getPreCondition());
			// Keyed by the rule's source, so bare field keys in the condition resolve against that
			// entity.
			RowDataModel rowModel = new RowDataModel(rule.getSource(), mainType);
			for (RowDataEntity row : rows) {
				for (RowDataEntity target : rowsOf(row, rule.getSource())) {
					rowModel.setRowContext(target.getDataEntity(), target.getRowIndex());
					// Only a Boolean TRUE result picks the true actions; false, null or any other
					// value picks the false ones.
					boolean result = Boolean.TRUE
							.equals(CalcExprParser.getExpressionValue(expr, new ExpressionContext(rowModel), null));
					for (RuleAction action : rule.getActions(result)) {
						executeContext.execute(action, target);
					}
				}
			}
		}
	}

	/** The rows of the entity at, above or below the row. */
	private static List<RowDataEntity> rowsOf(RowDataEntity row, String entity) {
		List<RowDataEntity> rows = new ArrayList<>();
		DynamicObject obj = row.getDataEntity();
		if (entity.equals(obj.getDataEntityType().getName())) {
			rows.add(row);
			return rows;
		}
		// Otherwise the first ancestor of that entity is the single result row; its index is its
		// position in the collection named after the entity in the row above, or 0 at the top.
		for (DynamicObject parent = obj.getParent(); parent != null; parent = parent.getParent()) {
			if (entity.equals(parent.getDataEntityType().getName())) {
				DynamicObject above = parent.getParent();
				rows.add(new RowDataEntity(above == null ? 0
						: above.getDynamicObjectCollection(parent.getDataEntityType().getName()).indexOf(parent), parent));
				return rows;
			}
		}
		// Failing both, every collection property is searched recursively, so a head-level row
		// yields all matching descendant rows, each indexed by its position in its own collection.
		for (IDataEntityProperty prop : obj.getDataEntityType().getProperties()) {
			if (prop instanceof ICollectionProperty) {
				DynamicObjectCollection entry = (DynamicObjectCollection) obj.get(prop);
				for (int i = 0; i < entry.size(); i++) {
					rows.addAll(rowsOf(new RowDataEntity(i, entry.get(i)), entity));
				}
			}
		}
		return rows;
	}
}

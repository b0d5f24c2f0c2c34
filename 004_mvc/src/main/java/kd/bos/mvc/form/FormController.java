package kd.bos.mvc.form;

import java.util.Collections;
import java.util.EventObject;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.RowDataEntity;
import kd.bos.form.rule.FormRuleExecuteContext;

/**
 * The controller of a form view: creates the data and runs the form's rules when it is created, when
 * a field changes and when an entry row is added.
 */
public class FormController implements IFormController {

	protected final FormView view;
	private final FormRuleContainer ruleContainer;

	public FormController(FormView view) {
		this.view = view;
		this.ruleContainer = new FormRuleContainer(view);
	}

	@Override
	public void loadData() {
		IDataModel model = view.getModel();
		model.createNewData();
		ruleContainer.raiseInitialized(model.getDataEntityType(),
				Collections.singletonList(new RowDataEntity(0, model.getDataEntity())), new FormRuleExecuteContext(view));
		view.getPluginProxy().fireAfterCreateNewData(new EventObject(model));
	}

	void propertyChanged(IDataEntityProperty property, RowDataEntity row) {
		ruleContainer.raiseDataChanged(property, Collections.singletonList(row), new FormRuleExecuteContext(view));
	}

	void afterAddRow(IDataEntityType entryType, RowDataEntity row) {
		ruleContainer.raiseItemAdded(entryType, Collections.singletonList(row), new FormRuleExecuteContext(view));
	}
}

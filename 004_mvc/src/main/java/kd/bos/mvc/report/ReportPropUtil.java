/*
 * Builds a row type for a report from an entity type and its report columns. createReportType
 * works on a clone of the item type and binds every column to a property in two passes. The first
 * pass looks the field key up in the source type, or else creates a property from the column's
 * field type. The second pass falls back to a referenced basedata property. Along the way, columns
 * that point at organisations are flagged. The column objects passed in are changed in place,
 * since their field property and organisation flags are set on them.
 */
package kd.bos.mvc.report;

import java.util.List;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.AmountProp;
import kd.bos.entity.property.AssistantProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.BigIntProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.CurrencyProp;
import kd.bos.entity.property.DateProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.FormulaProp;
import kd.bos.entity.property.IntegerProp;
import kd.bos.entity.property.LongProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.OrgProp;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.entity.property.PriceProp;
import kd.bos.entity.property.QtyProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.property.UnitProp;
import kd.bos.entity.property.VarcharProp;
import kd.bos.entity.report.ComboReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.TextReportColumn;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDException;

public class ReportPropUtil {

	public static DynamicObjectType createReportType(DynamicObjectType itemType, List<ReportColumn> columns) {
		try {
			// New properties are added to the clone and not registered on itemType.
			DynamicObjectType newType = (DynamicObjectType) itemType.clone();
			registerMissingProperty(newType, itemType, columns);
			return newType;
		} catch (CloneNotSupportedException e) {
			throw new KDException(e, BosErrorCode.systemError, e);
		}
	}

	private static void registerMissingProperty(DynamicObjectType itemType, DynamicObjectType srcType,
			List<ReportColumn> columns) {
		// Every column is resolved before the second pass starts. This lets a referenced basedata
		// lookup, which searches the new type, find properties that the first pass created for
		// other columns.
		for (ReportColumn col : columns) {
			registerMissingProperty(itemType, srcType, col);

		}

		for (ReportColumn col : columns) {
			regMissRefBasedataProp(itemType, srcType, col);

		}

	}

	private static void registerMissingProperty(DynamicObjectType itemType, DynamicObjectType srcType,
			ReportColumn column) {
		// Any failure, including in property creation, is rethrown as a system-error KDException.
		try {
			ReportColumn col = column;
			DynamicProperty prop = null;
			if (col.getFieldKey()!=null) {
				prop = srcType.getProperty(col.getFieldKey());
			}
			if (prop == null) {
				prop = createProperty(itemType, col);
			}

			if (prop != null) {
				col.setFieldProperty(prop);
			}
			// When prop is null, neither branch of setRefOrg applies and the column is left
			// unchanged.
			setRefOrg(prop, column);
		} catch (Exception e) {

			throw new KDException(e, BosErrorCode.systemError, new Object[0]);
		}
	}

	/**
	 * An OrgProp flags the column and copies its organisation functions. A basedata or
	 * multi-select basedata property whose base entity is bos_org only flags the column.
	 */
	private static void setRefOrg(DynamicProperty prop, ReportColumn column) {
		if (prop instanceof OrgProp) {
			column.setRefOrg(true);
			column.setOrgFuncs(((OrgProp) prop).getOrgFunc());
		} else {
			String controlKey = null;
			if (prop instanceof BasedataProp) {
				BasedataProp baseProp = (BasedataProp) prop;
				controlKey = baseProp.getBaseEntityId();

			} else if (prop instanceof MulBasedataProp) {
				MulBasedataProp mulBaseProp = (MulBasedataProp) prop;
				controlKey = mulBaseProp.getBaseEntityId();
			}
			if ("bos_org".equals(controlKey)) {
				column.setRefOrg(true);
			}
		}
	}

	private static void regMissRefBasedataProp(DynamicObjectType type, DynamicObjectType srcType, ReportColumn column) {
		try {
			ReportColumn col = column;
			if (col.getRefBasedataProp() != null) {
				DynamicProperty prop = type.getProperty(col.getRefBasedataProp());
				// A field property set in the first pass is kept; this pass only fills columns
				// that are still unbound.
				if ((prop != null) && (col.getFieldProperty() == null)) {
					col.setFieldProperty(prop);
				}
				setRefOrg(prop, column);
			}
		} catch (Exception e) {

			throw new KDException(e, BosErrorCode.systemError, new Object[0]);
		}
	}

	/**
	 * Returns null when the column has no field type or its type matches no case. A property
	 * already on the column is reused rather than rebuilt. The existence check uses the property's
	 * name before it is renamed to the field key.
	 */
	private static DynamicProperty createProperty(DynamicObjectType type, ReportColumn col) {
		if (col.getFieldType() == null) {
			return null;
		}
		Object fieldProperty = col.getFieldProperty();

		if (fieldProperty == null) {
			switch (col.getFieldType()) {
			case "combofield":
				ComboProp comboProp = new ComboProp();
				if (col instanceof ComboReportColumn) {
					ComboReportColumn comboColumn = (ComboReportColumn) col;
					comboProp.setComboItems(comboColumn.getComboItems());
				}
				fieldProperty = comboProp;
				break;
			case "text":
				TextProp textProp = new TextProp();
				if (col instanceof TextReportColumn) {
					TextReportColumn textReportColumn = (TextReportColumn) col;
					textProp.setPassword(textReportColumn.isPassword());
				}
				fieldProperty = textProp;
				break;
			case "integer":
				fieldProperty = new IntegerProp();
				break;
			case "bigint":
				fieldProperty = new BigIntProp();
				break;
			case "decimal":
				DecimalProp decimalProp = new DecimalProp();
				decimalProp.setScale(col.getScale());
				fieldProperty = decimalProp;
				break;
			case "boolean":
			case "checkbox":
				fieldProperty = new BooleanProp();
				break;
			case "date":
				DateProp dateProp = new DateProp();
				fieldProperty = dateProp;
				break;

			case "amount":
				AmountProp amountProp = new AmountProp();
				amountProp.setControlPropName(col.getCurrencyField());
				fieldProperty = amountProp;
				break;
			case "price":
				PriceProp priceProp = new PriceProp();
				priceProp.setControlPropName(col.getCurrencyField());
				fieldProperty = priceProp;
				break;
			case "qty":
				QtyProp qtyProp = new QtyProp();
				qtyProp.setControlPropName(col.getMeasureUnitField());
				fieldProperty = qtyProp;
				break;
			case "basedata":
				BasedataProp bdp = new BasedataProp();
				// Basedata columns for these two entity ids get the unit or currency subclasses
				// instead of a plain BasedataProp.
				if ("bd_measureunits".equalsIgnoreCase(col.getEntityId())) {
					bdp = new UnitProp();
				} else if ("bd_currency".equalsIgnoreCase(col.getEntityId())) {
					bdp = new CurrencyProp();
				}
				initBasedataProp(bdp, col);

				fieldProperty = bdp;

				break;
			case "assistant":
				AssistantProp assistantProp = new AssistantProp();
				initBasedataProp(assistantProp, col);
				fieldProperty = assistantProp;
				break;
			case "flex":
				FlexProp flexp = new FlexProp();
				initBasedataProp(flexp, col);
				fieldProperty = flexp;
				break;
			case "unit":
				UnitProp unitProp = new UnitProp();
				initBasedataProp(unitProp, col);
				fieldProperty = unitProp;
				break;
			case "currency":
				CurrencyProp currencyProp = new CurrencyProp();
				// A currency column with no entity id defaults to bd_currency before its metadata
				// is loaded.
				if (StringUtils.isBlank(col.getEntityId())) {
					col.setEntityId("bd_currency");
				}
				initBasedataProp(currencyProp, col);
				fieldProperty = currencyProp;
				break;
			case "formula":
				FormulaProp pf = new FormulaProp();
				pf.setFormula(col.getFormula());
				fieldProperty = pf;
				break;
			}
		}
		if ((fieldProperty != null) && type.getProperty(((DynamicProperty) fieldProperty).getName()) == null) {
			// The field key, by which the rows are read.
			String name = col.getFieldKey();
			((DynamicProperty) fieldProperty).setName(name);
			type.addProperty((DynamicProperty) fieldProperty);
			// The property is read back from the type, so the column holds the instance stored
			// there.
			fieldProperty = type.getProperty(((DynamicProperty) fieldProperty).getName());
			col.setFieldProperty((DynamicProperty) fieldProperty);
			if (fieldProperty instanceof BasedataProp) {
				DynamicProperty refIdProp = (DynamicProperty) ((BasedataProp) fieldProperty).getRefIdProp();
				// The ref id prefix set in initBasedataProp is replaced by the final name, so
				// "amt" gets "amt_Id".
				refIdProp.setName(((DynamicProperty) fieldProperty).getName() + "_Id");
				// The reference id property is registered as a property of its own, and the
				// basedata property is then pointed at the registered instance.
				type.addProperty(refIdProp);
				((BasedataProp) fieldProperty).setRefIdProp((IDataEntityProperty) type.getProperty(refIdProp.getName()));
			}
		}
		return (DynamicProperty) fieldProperty;
	}

	/**
	 * Loads the entity metadata for the column's entity id. The reference id is typed Long when
	 * that entity's primary key is a LongProp, and varchar otherwise. It is named after the field
	 * key, so a field key of customer gives customer_Id.
	 */
	private static void initBasedataProp(BasedataProp basedataProp, ReportColumn col) {
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(col.getEntityId());
		basedataProp.setComplexType(entityType);
		basedataProp.setBaseEntityId(col.getEntityId());
		basedataProp.setRefIdPropName(col.getFieldKey() + "_Id");
		PKFieldProp idProp = null;
		if ((entityType.getPrimaryKey() instanceof LongProp)) {
			idProp = new LongProp();
		} else {
			idProp = new VarcharProp();
		}
		idProp.setName(col.getFieldKey() + "_Id");
		basedataProp.setRefIdProp(idProp);

		basedataProp.setDisplayProp(col.getDisplayProp());
	}
}

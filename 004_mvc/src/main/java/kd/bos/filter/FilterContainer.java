/*
 * bindData prepares the columns, lets the column-level and then the container-level init listeners
 * adjust them, sends the title, columns and options to the client, and turns the default values
 * into the opening filter held by the control context. search caches the client's raw filter
 * values in the page cache, converts the custom and fast filters into QFilter lists and hands them
 * to the search listeners. getCachedFilterValues reads that cache back.
 */
package kd.bos.filter;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.filter.FilterParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.control.events.SearchClickEvent;
import kd.bos.form.control.events.SearchClickListener;
import kd.bos.list.ControlContext;
import kd.bos.orm.query.QFilter;

/**
 * The filter panel of a form: its common filter columns (commonFilterColumns in the metadata) on
 * the fields of an entity. The client searches with filter values: "customfilter" a list of
 * {fieldName, compareType, value}, "fastfilter" a list of {fieldName: [names], value: [texts]}, a
 * text matching any of the fields.
 */
public class FilterContainer extends Control {

	/**
	 * Column order here is the order in which columns are sent to the client.
	 */
	private final List<FilterColumn> commonFilterColumns = new ArrayList<>();
	private final List<FilterContainerInitListener> initListeners = new ArrayList<>();
	private final List<SearchClickListener> searchClickListeners = new ArrayList<>();
	private final List<Consumer<EventObject>> afterBindDataListeners = new ArrayList<>();
	private final List<Consumer<String>> beforeF7SelectListeners = new ArrayList<>();
	private ControlContext context;
	private String entityId;
	private MainEntityType entityType;
	private LocaleString title;
	private boolean needShareScheme;
	private String filterModelClassName;

	public List<FilterColumn> getCommonFilterColumns() {
		return commonFilterColumns;
	}

	public ControlContext getContext() {
		return context;
	}

	public void setContext(ControlContext context) {
		this.context = context;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}

	public MainEntityType getEntityType() {
		// Loaded lazily from the metadata cache by entityId on first use, unless setEntityType has
		// already supplied it.
		if (entityType == null) {
			entityType = EntityMetadataCache.getDataEntityType(entityId);
		}
		return entityType;
	}

	public void setEntityType(MainEntityType entityType) {
		this.entityType = entityType;
	}

	public LocaleString getTitle() {
		return title;
	}

	public void setTitle(LocaleString title) {
		this.title = title;
	}

	public void setNeedShareScheme(boolean needShareScheme) {
		this.needShareScheme = needShareScheme;
	}

	public void setFilterModelClassName(String filterModelClassName) {
		this.filterModelClassName = filterModelClassName;
	}

	public void addFilterContainerInitListener(FilterContainerInitListener listener) {
		initListeners.add(listener);
	}

	public void addSearchClickListener(SearchClickListener listener) {
		searchClickListeners.add(listener);
	}

	public void addAfterBindDataListener(Consumer<EventObject> listener) {
		afterBindDataListeners.add(listener);
	}

	/** Told the field of a base data column whose value the user is about to pick. */
	public void addBeforeF7SelectListener(Consumer<String> listener) {
		beforeF7SelectListeners.add(listener);
	}

	/**
	 * Sets the columns up, sends the panel to the client and takes the columns' default values as
	 * the filter it opens with.
	 */
	public void bindData() {
		for (FilterColumn column : commonFilterColumns) {
			// Each column gets the entity type before the context's column listeners run, so a
			// listener that calls addProp can resolve its field.
			column.setEntityType(getEntityType());
			context.getFilterColumnInitListeners().forEach(l -> l.accept(column));
		}
		FilterContainerInitEvent initEvent = new FilterContainerInitEvent(this, commonFilterColumns);
		// Container listeners run after every column listener, so they see the adjusted columns.
		initListeners.forEach(l -> l.filterContainerInit(initEvent));
		List<Map<String, Object>> columns = new ArrayList<>();
		List<QFilter> filters = new ArrayList<>();
		for (FilterColumn column : commonFilterColumns) {
			Map<String, Object> col = new HashMap<>();
			col.put("fieldName", column.getFieldName());
			// A list of default values takes precedence over a single one.
			col.put("defaultValue", column.getDefaultValues() == null ? column.getDefaultValue() : column.getDefaultValues());
			columns.add(col);
			// A list becomes an in filter, a single value an equals filter, and a column with
			// neither adds no filter; for example, status with [A, B] gives status in (A, B).
			if (column.getDefaultValues() != null) {
				filters.add(new QFilter(column.getFieldName(), "in", column.getDefaultValues()));
			} else if (column.getDefaultValue() != null) {
				filters.add(new QFilter(column.getFieldName(), "=", column.getDefaultValue()));
			}
		}
		Map<String, Object> config = new HashMap<>();
		config.put("title", title == null ? null : title.getLocaleValue());
		config.put("columns", columns);
		config.put("shareScheme", needShareScheme);
		config.put("isolationOrg", context.isIsolationOrg());
		config.put("filterModel", filterModelClassName);
		// Sends the panel description to the client control of this key through its
		// setFilterConfig method.
		getView().getService(IClientViewProxy.class).invokeControlMethod(getKey(), "setFilterConfig", config);
		// Stored before the after-bind listeners run, so they see the opening filter.
		context.setClientQueryFilterParameter(new FilterParameter(filters));
		EventObject bound = new EventObject(this);
		afterBindDataListeners.forEach(l -> l.accept(bound));
	}

	/** The client's search with the given filter values. */
	@SuppressWarnings("unchecked")
	public void search(Map<String, Object> filterValues) {
		// Kept as JSON under key_filtervalues so that getCachedFilterValues can return the last
		// search.
		getView().getPageCache().put(getKey() + "_filtervalues", SerializationUtils.toJsonString(filterValues));
		List<QFilter> filters = new ArrayList<>();
		// A missing customfilter or fastfilter key is read as an empty list.
		for (Map<String, Object> item : (List<Map<String, Object>>) filterValues.getOrDefault("customfilter", List.of())) {
			filters.add(new QFilter((String) item.get("fieldName"), (String) item.get("compareType"), item.get("value")));
		}
		List<QFilter> fastFilters = new ArrayList<>();
		for (Map<String, Object> item : (List<Map<String, Object>>) filterValues.getOrDefault("fastfilter", List.of())) {
			// Each text becomes its own filter, an OR of like matches over all the listed fields;
			// for example, fields [number, name] with text ab give number like %ab% or name like
			// %ab%.
			for (Object text : (List<Object>) item.get("value")) {
				QFilter match = null;
				for (Object field : (List<Object>) item.get("fieldName")) {
					QFilter filter = new QFilter((String) field, "like", "%" + text + "%");
					match = match == null ? filter : match.or(filter);
				}
				fastFilters.add(match);
			}
		}
		// Custom filters travel as a FilterParameter; fast filters go separately as a list.
		SearchClickEvent evt = new SearchClickEvent(this, filterValues, new FilterParameter(filters), fastFilters);
		searchClickListeners.forEach(l -> l.click(evt));
	}

	/** The client is about to let the user pick a value of the base data column fieldName. */
	public void beforeF7Select(String fieldName) {
		// Listeners receive only the column's field name.
		beforeF7SelectListeners.forEach(l -> l.accept(fieldName));
	}

	@SuppressWarnings("unchecked")
	public FilterContainerFilterValues getCachedFilterValues() {
		// Without a cached search, the values start from an empty JSON object.
		String values = getView().getPageCache().get(getKey() + "_filtervalues");
		return new FilterContainerFilterValues(values == null ? new JSONObject() : SerializationUtils.fromJsonString(values, Map.class));
	}
}

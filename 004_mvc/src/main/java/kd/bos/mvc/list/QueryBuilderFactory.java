package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.SummaryType;
import kd.bos.orm.query.QFilter;

/**
 * Builds the query of a list data provider from its entity, fields, filters and order.
 */
class QueryBuilderFactory {

    /**
     * The order keeps only the items of the provider's order naming one of its list fields. The
     * selected fields are the primary key, list and key fields; the sum fields are the list fields
     * totalled that are not group-by sum fields.
     */
    static QueryBuilder createQueryBuilder(ListDataProvider provider, int start, int limit, QueryBuilderContext context) {
        QueryBuilder queryBuilder = new QueryBuilder();
        queryBuilder.setEntityName(provider.getEntityType().getName());
        queryBuilder.setEntityType(provider.getEntityType());
        Set<String> listFields = names(provider.getListFields());
        List<String> orderBys = new ArrayList<>();
        if (provider.getOrderByExpr() != null) {
            for (String item : provider.getOrderByExpr().split(",")) {
                if (listFields.contains(item.trim().split("\\s+")[0])) {
                    orderBys.add(item.trim());
                }
            }
        }
        queryBuilder.setOrderBys(String.join(", ", orderBys));
        if (context.isOrderOnly()) {
            return queryBuilder;
        }
        Set<String> select = names(provider.getPKFields());
        select.addAll(listFields);
        select.addAll(names(provider.getKeyFields()));
        queryBuilder.setSelectFields(String.join(", ", select));
        queryBuilder.setFilters(provider.getQFilters().toArray(new QFilter[0]));
        queryBuilder.setStart(start);
        queryBuilder.setLimit(limit);
        BillListContext billListContext = context.getBillListContext();
        queryBuilder.setMaxReturnData(billListContext.getMaxReturnData());
        queryBuilder.setTimeOutSecends(billListContext.getTimeOutSecends());
        queryBuilder.setGroupBySumFields(billListContext.getGroupBySumFields());
        List<String> sumFields = new ArrayList<>();
        for (ListField field : provider.getListFields()) {
            if (field.getSummary() == SummaryType.SUM.getValue()
                    && !billListContext.getGroupBySumFields().contains(field.getFieldName())) {
                sumFields.add(field.getFieldName());
            }
        }
        queryBuilder.setSumFields(sumFields);
        return queryBuilder;
    }

    private static Set<String> names(List<ListField> fields) {
        Set<String> names = new LinkedHashSet<>();
        for (ListField field : fields == null ? new ArrayList<ListField>() : fields) {
            names.add(field.getFieldName());
        }
        return names;
    }
}

/*
 * Builds one GroupByField for each distinct key among the group-by sum fields, in the order each
 * key is first met. An AmountProp field goes under its control property name; any other field,
 * including a name the entity does not have, goes under the null key.
 */
package kd.bos.mvc.list;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.list.GroupByField;
import kd.bos.entity.property.AmountProp;

/**
 * Groups the group-by sum fields of a list by the field their totals are kept apart by: an
 * amount's currency field; other fields go together under null.
 */
class SumFieldsGrouper {

    private final MainEntityType entityType;
    private final List<String> groupBySumFields;

    SumFieldsGrouper(MainEntityType entityType, List<String> groupBySumFields) {
        this.entityType = entityType;
        this.groupBySumFields = groupBySumFields;
    }

    List<GroupByField> groupBy() {
        Map<String, List<String>> groups = new LinkedHashMap<>();
        for (String field : groupBySumFields) {
            // Only the part after the last dot is looked up, so "entry.amount" finds property
            // "amount". A name with no dot is looked up whole, since lastIndexOf gives -1.
            IDataEntityProperty prop = entityType.findProperty(field.substring(field.lastIndexOf('.') + 1));
            String groupBy = prop instanceof AmountProp ? ((AmountProp) prop).getControlPropName() : null;
            // LinkedHashMap allows the null key and keeps first-seen order. For example, [a, b, c]
            // where a and c are amounts controlled by cur gives the groups cur:[a, c], then
            // null:[b].
            groups.computeIfAbsent(groupBy, k -> new ArrayList<>()).add(field);
        }
        List<GroupByField> groupByFields = new ArrayList<>(groups.size());
        for (Map.Entry<String, List<String>> group : groups.entrySet()) {
            groupByFields.add(new GroupByField(group.getKey(), group.getValue()));
        }
        return groupByFields;
    }
}

package kd.bos.mvc.list;

/**
 * How QueryBuilderFactory builds: only the order, or the whole query, for a bill list.
 */
class QueryBuilderContext {

    private final boolean orderOnly;
    private final BillListContext billListContext;

    QueryBuilderContext(boolean orderOnly, BillListContext billListContext) {
        this.orderOnly = orderOnly;
        this.billListContext = billListContext;
    }

    boolean isOrderOnly() {
        return orderOnly;
    }

    BillListContext getBillListContext() {
        return billListContext;
    }
}

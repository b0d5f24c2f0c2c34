/*
 * Read-only pair tying the task id that the scheduler returned to the group-by field whose sums
 * that task computes.
 */
package kd.bos.mvc.list;

import kd.bos.entity.list.GroupByField;

class DispatchResult {
    private String taskId;
    private GroupByField groupByField;

    String getTaskId(){
        return taskId;
    }

    GroupByField getGroupByField(){
        return groupByField;
    }

    DispatchResult(String taskId, GroupByField groupByField){

        this.taskId = taskId;
        this.groupByField = groupByField;
    }
}

package kd.bos.report.flex;

/**
 * The service of a report view that splits flex field columns; the view registers it for its
 * plugins.
 */
public class FlexColumnSplitService {
}

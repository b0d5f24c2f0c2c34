package kd.bos.report.filter;

import kd.bos.form.control.Control;

/**
 * The panel of a report form's own filter fields.
 */
public class ReportFilter extends Control {
}

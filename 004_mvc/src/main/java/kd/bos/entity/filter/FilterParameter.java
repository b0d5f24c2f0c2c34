package kd.bos.entity.filter;

/**
 * The filter a page hands to the list or report it opens.
 */
public class FilterParameter {
}

package kd.bos.list;

/**
 * What a mobile list is opened with.
 */
public class MobileListShowParameter extends ListShowParameter {
}

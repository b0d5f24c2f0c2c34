package kd.bos.form;

/**
 * What a mobile form is opened with.
 */
public class MobileFormShowParameter extends FormShowParameter {
}

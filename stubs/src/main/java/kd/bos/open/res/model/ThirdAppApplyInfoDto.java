package kd.bos.open.res.model;

/**
 * A request for the third-party app applied for this data centre.
 */
public class ThirdAppApplyInfoDto {
}

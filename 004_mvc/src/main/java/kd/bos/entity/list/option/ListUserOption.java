package kd.bos.entity.list.option;

/**
 * A user's options for a list.
 */
public class ListUserOption {
}

package kd.bos.entity.operate.result;

/**
 * A message an operation gives back.
 */
public interface IOperateInfo {

	String getMessage();
}

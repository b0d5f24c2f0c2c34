package kd.bos.service.tips.builder;

import java.util.List;

/**
 * Builds the tips of a page as the client shows them.
 */
public interface IHottipsBuilder {

	List<Object> build();
}

/*
 * Declares storing one report from its frame texts, returning a boolean.
 */
package biz;

import java.util.ArrayList;

public interface IBiz {
	public boolean insert(ArrayList<String> texts); // 存储一次上报的所有帧
}

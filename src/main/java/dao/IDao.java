package dao;

import java.util.ArrayList;

public interface IDao
{
	/**
	 * LCSE版
	 * @param text
	 * @return
	 */
	public boolean insertLine(ArrayList<String> text);
	/**
	 * Takes one raw message and writes it to a single shared table.
	 */
	public boolean insertLine2(String text); //所有线路存在一张表
}

/*
 * Sends a single frame to insertLine2 and several frames to insertLine, returning that call's
 * result.
 */
package biz;

import dao.Dao;
import dao.IDao;

import java.util.ArrayList;

public class Biz implements IBiz {
	IDao dao = new Dao();

	@Override
	public boolean insert(ArrayList<String> texts) {
		boolean flag = false;
		if (texts.size() == 1)
			flag = dao.insertLine2(texts.get(0));
		else
			flag = dao.insertLine(texts);
		return flag;
	}
}

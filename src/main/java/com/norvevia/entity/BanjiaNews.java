/*
 * Holds the list of NewsAD items parsed from a news reply.
 */
package com.norvevia.entity;

import java.util.ArrayList;

public class BanjiaNews {
	private ArrayList<NewsAD> adds;

	public ArrayList<NewsAD> getAdds() {
		return adds;
	}

	public void setAdds(ArrayList<NewsAD> adds) {
		this.adds = adds;
	}
}

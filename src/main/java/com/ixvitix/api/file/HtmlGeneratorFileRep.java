/*
 * Singleton SpecialFileRep passing "HTML generator" for both constructor arguments; copy returns
 * the shared instance rather than a new object.
 */
package com.ixvitix.api.file;

public class HtmlGeneratorFileRep extends SpecialFileRep {

	private static final HtmlGeneratorFileRep instance = new HtmlGeneratorFileRep();

	public static HtmlGeneratorFileRep getInstance() {
		return instance;
	}

	private HtmlGeneratorFileRep() {
		super("HTML generator", "HTML generator");
	}

	@Override
	public FileRep copy() {
		return instance;
	}

}

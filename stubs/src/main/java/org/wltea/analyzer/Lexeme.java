// Stand-in for the IK Analyzer 3.x API (org.wltea.analyzer): one word cut from a text.
package org.wltea.analyzer;

public final class Lexeme {

	private final String text;

	Lexeme(String text) {
		this.text = text;
	}

	public String getLexemeText() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}
}

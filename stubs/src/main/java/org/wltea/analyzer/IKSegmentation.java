// Stand-in for the IK Analyzer 3.x API (org.wltea.analyzer): cuts a text into words, one Lexeme at
// a time. The segmentation is done by Lucene's smartcn (SentenceTokenizer + WordTokenFilter, the
// HMM word segmenter of SmartChineseAnalyzer, without stemming or stop words); tokens that hold no
// letter or digit (punctuation) are skipped.
package org.wltea.analyzer;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.cn.smart.SentenceTokenizer;
import org.apache.lucene.analysis.cn.smart.WordTokenFilter;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;

public final class IKSegmentation {

	private final TokenStream words;
	private final CharTermAttribute term;
	private boolean started;
	private boolean finished;

	/**
	 * @param maxWordLength IK's choice between finest and longest cuts; smartcn has one
	 *            granularity, so it is accepted and has no effect
	 */
	public IKSegmentation(Reader input, boolean maxWordLength) {
		words = new WordTokenFilter(new SentenceTokenizer(input));
		term = words.addAttribute(CharTermAttribute.class);
	}

	/** The next word, or null at the end of the text. */
	public Lexeme next() throws IOException {
		if (finished) {
			return null;
		}
		if (!started) {
			words.reset();
			started = true;
		}
		while (words.incrementToken()) {
			if (hasLetterOrDigit(term)) {
				return new Lexeme(term.toString());
			}
		}
		finished = true;
		words.end();
		words.close();
		return null;
	}

	private static boolean hasLetterOrDigit(CharSequence s) {
		for (int i = 0; i < s.length(); i++) {
			if (Character.isLetterOrDigit(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}
}

// Stand-in for the IK Analyzer 3.x API (org.wltea.analyzer.lucene): builds a Lucene query from
// free Chinese text by cutting it into words with IKAnalyzer (the analyzer the index is written
// with), so the terms match the indexed ones. One word gives a TermQuery; several give a
// BooleanQuery whose clauses are all SHOULD (a document matches on any word, more words score
// higher); no word gives an empty BooleanQuery, which matches nothing.
package org.wltea.analyzer.lucene;

import java.io.IOException;
import java.io.StringReader;
import java.util.LinkedHashSet;
import java.util.Set;

import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;

public final class IKQueryParser {

	private IKQueryParser() {
	}

	public static Query parse(String field, String query) throws IOException {
		if (field == null) {
			throw new IllegalArgumentException("field is null");
		}
		Set<String> words = new LinkedHashSet<String>();
		if (query != null) {
			IKAnalyzer analyzer = new IKAnalyzer();
			TokenStream ts = analyzer.tokenStream(field, new StringReader(query));
			CharTermAttribute term = ts.addAttribute(CharTermAttribute.class);
			try {
				ts.reset();
				while (ts.incrementToken()) {
					words.add(term.toString());
				}
				ts.end();
			} finally {
				ts.close();
				analyzer.close();
			}
		}
		if (words.size() == 1) {
			return new TermQuery(new Term(field, words.iterator().next()));
		}
		BooleanQuery bq = new BooleanQuery();
		for (String w : words) {
			bq.add(new TermQuery(new Term(field, w)), BooleanClause.Occur.SHOULD);
		}
		return bq;
	}
}

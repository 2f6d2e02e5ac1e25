// Stand-in for the IK Analyzer 3.x API (org.wltea.analyzer.lucene): a Lucene 3.6 Analyzer for
// Chinese text that hands on to smartcn's SmartChineseAnalyzer (word segmentation, lower case,
// Porter stemming of English words, punctuation dropped).
package org.wltea.analyzer.lucene;

import java.io.IOException;
import java.io.Reader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.cn.smart.SmartChineseAnalyzer;
import org.apache.lucene.util.Version;

public final class IKAnalyzer extends Analyzer {

	private final SmartChineseAnalyzer delegate = new SmartChineseAnalyzer(Version.LUCENE_36, true);

	public IKAnalyzer() {
	}

	@Override
	public TokenStream tokenStream(String fieldName, Reader reader) {
		return delegate.tokenStream(fieldName, reader);
	}

	@Override
	public TokenStream reusableTokenStream(String fieldName, Reader reader) throws IOException {
		return delegate.reusableTokenStream(fieldName, reader);
	}

	@Override
	public void close() {
		delegate.close();
		super.close();
	}
}

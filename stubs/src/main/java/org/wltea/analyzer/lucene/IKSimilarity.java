// Stand-in for the IK Analyzer 3.x API (org.wltea.analyzer.lucene): the Similarity set on the
// searcher; Lucene's DefaultSimilarity scoring (its coord factor already ranks documents that
// match more of the query's words higher).
package org.wltea.analyzer.lucene;

import org.apache.lucene.search.DefaultSimilarity;

public class IKSimilarity extends DefaultSimilarity {

	private static final long serialVersionUID = 1L;
}

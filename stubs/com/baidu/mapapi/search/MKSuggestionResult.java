// Stand-in for Baidu's MKSuggestionResult (no such search is made).
package com.baidu.mapapi.search;

public class MKSuggestionResult {
}

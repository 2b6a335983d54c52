// Stand-in for the Baidu search SDK's SearchResult: the outcome shared by all search answers.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND,
        /** The keyword names several places; Geocoder never says so, so the stand-in never answers it. */
        AMBIGUOUS_KEYWORD,
        /** The geocoding service could not be reached. */
        NETWORK_ERROR
    }

    public ERRORNO error;
}

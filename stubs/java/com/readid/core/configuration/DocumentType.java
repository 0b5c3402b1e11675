// Stand-in for ReadID's com.readid.core.configuration.DocumentType (not served): the kind of document
// whose chip is read.
package com.readid.core.configuration;

public enum DocumentType {
    PASSPORT
}

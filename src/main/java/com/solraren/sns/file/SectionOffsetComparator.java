/*
 * Orders section streams by ascending offset, comparing explicitly rather than subtracting, which
 * avoids overflow.
 */
package com.solraren.sns.file;

import java.util.Comparator;

/**
 * offset比较器
 */
class SectionOffsetComparator implements Comparator<SectionStream> {


    @Override
    public int compare(SectionStream o1, SectionStream o2) {
        int n = o1.offset;
        int n2 = o2.offset;
        return n < n2 ? -1 : (n == n2 ? 0 : 1);
    }

}

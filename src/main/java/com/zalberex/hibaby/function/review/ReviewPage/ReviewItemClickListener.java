/*
 * Callback that hands the record behind a tapped list row to its owner.
 */
package com.zalberex.hibaby.function.review.ReviewPage;

import com.zalberex.hibaby.common.sql.ShareDataVo;

public interface ReviewItemClickListener {
    void OnItemClickListener(final ShareDataVo shareData);
}

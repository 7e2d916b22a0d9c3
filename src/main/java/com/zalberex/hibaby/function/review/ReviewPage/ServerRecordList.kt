/*
 * Holds one mutable string property, list, which starts out empty.
 */
package com.zalberex.hibaby.function.review.ReviewPage

class ServerRecordList {

    var list = ""
}

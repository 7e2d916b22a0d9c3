/*
 * Page-keyed paging source over ReViewDataRepository. The first load reads page 0 and gives 1 as
 * the next key. Each later load reads page params.key and passes on key+1, or key-1 when paging
 * backwards.
 */
package com.zalberex.hibaby.function.review.paging

import android.arch.paging.PageKeyedDataSource

import com.zalberex.hibaby.utils.Debuger

class ReViewPageDataSource(private val repository: ReViewDataRepository) : PageKeyedDataSource<Int, ReviewDataBean>() {

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, ReviewDataBean>) {
        Debuger.printfLog("loadInitial size : ${params.requestedLoadSize} ")
        // A null previous key tells the paging library that nothing comes before the first page,
        // so loadBefore is not requested for it.
        callback.onResult(repository.loadData(params.requestedLoadSize), null, 1)
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, ReviewDataBean>) {
        Debuger.printfLog("loadAfter size : ${params.requestedLoadSize}  page:${params.key}")
        repository.loadPageData(params.key, params.requestedLoadSize)?.also {
            callback.onResult(it, params.key + 1)
        }
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, ReviewDataBean>) {
        Debuger.printfLog("loadBefore size : ${params.requestedLoadSize}  page:${params.key}")
        repository.loadPageData(params.key, params.requestedLoadSize)?.also {
            callback.onResult(it, params.key - 1)
        }
    }
}

/*
 * ApiCallback with its result type fixed to Result<T>, so subclasses give only T.
 */
package id.paprika.paprika.api;

import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.ApiCallback;

public abstract class PaprikaSimpleCallback<T> extends ApiCallback<Result<T>, T> {
}

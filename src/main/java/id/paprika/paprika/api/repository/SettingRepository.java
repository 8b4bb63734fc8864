/*
 * Fetches the current settings object with a parameterless GET to settings/current.
 */
package id.paprika.paprika.api.repository;

import id.paprika.paprika.api.model.Setting;
import id.paprika.paprika.api.model.result.Result;

import retrofit2.Call;
import retrofit2.http.GET;

public interface SettingRepository {
	@GET("settings/current")
	Call<Result<Setting>> getCurrentSetting();
}

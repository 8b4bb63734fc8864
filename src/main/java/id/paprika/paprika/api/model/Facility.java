/*
 * Replaces the locally stored list of facilities with the one the server returns.
 * loadAllFacilitiesAsync fetches the list, deletes every stored Facility in one async transaction,
 * writes the new list in a second transaction that runs only after the first commits, and then
 * calls OnFacilityLoadedCallback.succeed(). A static field caches the result of getAllFacilities,
 * and clearAllFacilities resets it.
 */
package id.paprika.paprika.api.model;

import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.FacilityRepository;
import id.paprika.paprika.helper.RealmHelper;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.FacilityRealmProxyInterface;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class Facility extends RealmObject implements PaprikaObjectInterface, FacilityRealmProxyInterface {
    private String id;
    private String name;

    private static List<Facility> allFacilities;

    public Facility() {
    }

    @Override
    public String getId() {
        return realmGet$id();
    }

    @Override
    public void setId(String id) {
        this.realmSet$id(id);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        this.realmSet$name(name);
    }

    /**
     * Both the success reply and the no-content reply go through delete-then-store. A no-content
     * reply hands null to the store step in place of a list.
     */
    public static Call<Result<List<Facility>>> loadAllFacilitiesAsync(final OnFacilityLoadedCallback callback) {
        Call<Result<List<Facility>>> facilitiesCall = PaprikaApi.getRepository(FacilityRepository.class).getFacilities();
        facilitiesCall.enqueue(new PaprikaSimpleCallback<List<Facility>>() {
            @Override
            public void onSuccess(Call<Result<List<Facility>>> call, Response<Result<List<Facility>>> response, Result<List<Facility>> result, final List<Facility> facilities) {
                RealmHelper.executeWithRealm(new RealmHelper.RealmCallback() {
                    @Override
                    public void onSuccess(Realm realm) {
                        // Deleting first means facilities the server no longer returns do not stay
                        // behind next to the new ones.
                        clearAllFacilities(realm, onDeleteFaciliiesCallback(realm, facilities, callback));
                    }
                });
            }

            @Override
            public void onNoContent(Call<Result<List<Facility>>> call, Response<Result<List<Facility>>> response) {
                RealmHelper.executeWithRealm(new RealmHelper.RealmCallback() {
                    @Override
                    public void onSuccess(Realm realm) {
                        clearAllFacilities(realm, onDeleteFaciliiesCallback(realm, null, callback));
                    }
                });
            }

            @Override
            public void onFailure(Call<Result<List<Facility>>> call, ApiError error) {
                // The failure outcomes go to the two failed overloads: ApiError for error
                // responses and Throwable for transport failures.
                callback.failed(error);
            }

            @Override
            public void onFailed(Call<Result<List<Facility>>> call, Throwable error) {
                callback.failed(error);
            }
        });

        return facilitiesCall;
    }

    // Stores the given facilities once the old ones have been deleted
    private static OnDeleteFaciliiesCallback onDeleteFaciliiesCallback(final Realm realm, final List<Facility> facilities, final OnFacilityLoadedCallback callback) {
        // The store transaction starts from the delete transaction's success listener, so the
        // write never overlaps the delete. The caller hears back only after the write commits.
        return new OnDeleteFaciliiesCallback() {
            @Override
            public void succeed() {
                realm.executeTransactionAsync(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        realm.copyToRealmOrUpdate(facilities);
                    }
                }, new Realm.Transaction.OnSuccess() {
                    @Override
                    public void onSuccess() {
                        callback.succeed();
                    }
                });
            }
        };
    }

    /**
     * The first call's results are kept and returned on every later call, whichever Realm is
     * passed, until clearAllFacilities sets the cache back to null.
     */
    public static List<Facility> getAllFacilities(Realm realm) {
        if (allFacilities != null) {
            return allFacilities;
        }

        allFacilities = realm.where(Facility.class).findAll();
        return allFacilities;
    }

    public static void clearAllFacilities(Realm realm, final OnDeleteFaciliiesCallback callback) {
        // Cleared before the delete starts, so the next getAllFacilities runs a fresh query and
        // does not hand back the old cached results.
        allFacilities = null;
        realm.executeTransactionAsync(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.delete(Facility.class);
            }
        }, new Realm.Transaction.OnSuccess() {
            @Override
            public void onSuccess() {
                callback.succeed();
            }
        });
    }

    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$id(String id) {
        this.id = id;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    public interface OnDeleteFaciliiesCallback {
        void succeed();
    }

    public interface OnFacilityLoadedCallback {
        void succeed();
        void failed(ApiError error);
        void failed(Throwable error);
    }
}

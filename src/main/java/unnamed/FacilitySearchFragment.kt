/*
 * Walks the user from a province list to a city list in one ListView, loading each list from the
 * server through WsManager. onViewCreated loads the provinces, and a tap on one starts loadCities,
 * which replaces the adapter and the click listener. A tap on a city calls the host activity if it
 * implements FacilitySearchListener, and does nothing otherwise. loadJob holds the running load,
 * so a new load or onDestroyView can cancel it.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import it.zenvaza.unicabnl.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

/**
 * Lists the provinces from the server; a picked province lists its cities, and the picked city goes
 * with its province to the host activity's FacilitySearchListener.
 */
class FacilitySearchFragment : BaseFragment() {

    interface FacilitySearchListener {
        fun onCitySelected(fragment: FacilitySearchFragment, province: Province, city: City)
    }

    private var loadJob: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_facility_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadJob = GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            // The blocking request runs on Dispatchers.Default, and await suspends the main-thread
            // coroutine until it returns.
            val response = async(Dispatchers.Default) { WsManager.execute(WsManager.GetProvincesRequest()) }.await()
            hideLoading()

            // Loading is hidden either way; a detached fragment then shows neither a list nor a
            // toast.
            if (!isAdded) return@launch

            val provinces = response.data?.provinceList
            if (response.success && provinces != null) {
                // Positions index the same list the labels were mapped from, so row 2 is
                // provinces[2].
                showList(provinces.map { it.name }) { position -> loadCities(provinces[position]) }
            } else {
                DialogUtils.showToast(context, response.message)
            }
        }
    }

    private fun loadCities(province: Province) {
        // Cancels the previous load, so a late answer cannot replace the list after this pick.
        loadJob?.cancel()
        loadJob = GlobalScope.launch(Dispatchers.Main) {
            showLoading()
            val response = async(Dispatchers.Default) { WsManager.execute(WsManager.GetCitiesRequest(province)) }.await()
            hideLoading()

            if (!isAdded) return@launch

            val cities = response.data?.citiesList
            if (response.success && cities != null) {
                showList(cities.map { it.description }) { position ->
                    (activity as? FacilitySearchListener)?.onCitySelected(this@FacilitySearchFragment, province, cities[position])
                }
            } else {
                DialogUtils.showToast(context, response.message)
            }
        }
    }

    private fun showList(labels: List<String>, onItemClick: (Int) -> Unit) {
        requireView().findViewById<ListView>(R.id.facility_search_list).apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, labels)
            setOnItemClickListener { _, _, position, _ -> onItemClick(position) }
        }
    }

    override fun onDestroyView() {
        loadJob?.cancel()
        super.onDestroyView()
    }
}

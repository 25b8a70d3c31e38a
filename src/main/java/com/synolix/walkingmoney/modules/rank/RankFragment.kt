/*
 * Shows a ranking list built from fixed entries. onCreateView inflates the layout and refills
 * rankDataList, and onViewCreated then wraps that same list object in a RankAdapter and attaches
 * it to the recycler view. Because the adapter holds the list object itself, the order of these
 * two callbacks decides what it displays. The hosting context is cast to Activity on attach, and
 * that Activity later feeds the layout manager.
 */
package com.synolix.walkingmoney.modules.rank

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.synolix.walkingmoney.R
import com.synolix.walkingmoney.network.NetworkManager
import com.synolix.walkingmoney.network.UserRequest

class RankFragment : Fragment() {
    private lateinit var activity: Activity
    private val request = NetworkManager.retrofit.create(UserRequest::class.java)
    private var clickCount = 0

    private val rankDataList = mutableListOf<RankData>()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host context is not an Activity. The stored value is
        // later passed to LinearLayoutManager.
        activity = context as Activity
    }
    companion object{
        const val EVENT_ID = "MyAd"
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_rank, container, false)

        // Entries are added in rank order; the adapter derives each row's rank from its list
        // index. A recreated view starts the list again.
        rankDataList.clear()
        rankDataList.add(
            RankData(R.drawable.ic_rank_header_1,"用户甲", "1023232步")
        )

        rankDataList.add(
            RankData(R.drawable.ic_rank_header_2,"用户乙", "923123步")
        )


        rankDataList.add(
            RankData(R.drawable.ic_rank_header_3, "用户丙", "876732步")
        )

        rankDataList.add(
            RankData(R.drawable.ic_rank_header_4, "用户丁", "723345步")
        )

        // desc is already formatted display text, and the adapter puts it into the row's
        // walk-count view as it is.
        rankDataList.add(RankData(R.drawable.ic_rank_header_5,"用户戊", "623452步"))
        rankDataList.add(RankData(R.drawable.ic_rank_header_6,"用户己", "536654步"))
        rankDataList.add(RankData(R.drawable.ic_rank_header_7,"用户庚", "434452步"))
        rankDataList.add(RankData(R.drawable.ic_rank_header_8 ,"用户辛", "213435步"))
        rankDataList.add(RankData(R.drawable.ic_rank_header_9,"用户壬", "203423步"))
        rankDataList.add(RankData(R.drawable.ic_rank_header_10,"用户癸", "194238步"))
        rankDataList.add(RankData(R.drawable.ic_rank_header_11,"用户子", "191293步"))


        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Built after onCreateView, so rankDataList is already filled when the adapter reads its
        // size.
        val adapter = RankAdapter(rankDataList)

        view.findViewById<RecyclerView>(R.id.recyclerView).also { it.adapter = adapter }
        // LinearLayoutManager defaults to vertical orientation, so the entries appear one per row
        // from top to bottom.
        view.findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(activity)

    }



}

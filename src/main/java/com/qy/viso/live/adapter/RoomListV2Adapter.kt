/*
 * Renders a live-room list where, once the home layout is switched on, some RoomInfo entries stand
 * for a banner, a section header, an online host or a filter empty state instead of a room card.
 * getDefItemViewType reads each item's homeRowType and isHome flags to pick a view type,
 * onCreateDefViewHolder inflates the matching layout, and convert sends each holder to the binder
 * for that type. The setters hold shared state (banners, user lookup, callbacks, empty-state text)
 * that the binders read at bind time. None of the setters refreshes the list, so new values appear
 * only on rows bound after the call.
 */
package com.qy.viso.live.adapter

import android.util.Log
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import app.banner.BannerBinder
import app.util.AppUtils
import app.util.ImageLoader
import app.util.OnlineStatusStyler
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chat.moko.R
import com.netease.nim.uikit.common.ui.imageview.HeadImageView
import com.netease.nim.uikit.common.util.string.StringUtil
import com.qy.viso.base.view.banner.BannerView
import com.qy.viso.common.bean.Banner
import com.qy.viso.common.bean.GameInfo
import com.qy.viso.common.bean.RecommendUser
import io.agora.vlive.protocol.model.model.RoomInfo
import io.agora.vlive.ui.components.VoiceIndicateGifView
import io.agora.vlive.utils.UserUtil
import live.preview.PreviewImages

/**
 * [RoomInfo] list with extra row types when the home layout is enabled:
 *
 * - [HOME_VIEW_TYPE_BANNER] the banner row,
 * - [HOME_VIEW_TYPE_SECTION] the "Online Hosts" / "Recent Hosts" divider rows,
 * - [HOME_VIEW_TYPE_ONLINE_HOST] an online host row with a call button,
 * - [HOME_VIEW_TYPE_FILTER_EMPTY] the filter empty state.
 *
 * Everything else renders through the room card template.
 * Banner, section and filter empty rows are fixed view types.
 */
class RoomListV2Adapter : BaseQuickAdapter<RoomInfo, BaseViewHolder>(R.layout.item_live_room) {

    companion object {
        /**
         * These values are returned by getDefItemViewType and matched again in
         * onCreateDefViewHolder and convert, so all three places must use the same constants, and
         * the constants must not clash with the base adapter's own view types.
         */
        private const val HOME_VIEW_TYPE_BANNER = 0x1101
        private const val HOME_VIEW_TYPE_SECTION = 0x1102
        private const val HOME_VIEW_TYPE_ONLINE_HOST = 0x1103
        private const val HOME_VIEW_TYPE_FILTER_EMPTY = 0x1104
    }

    /**
     * Read by getDefItemViewType and bindRoomItem; while false, every item renders as a plain room
     * card whatever its homeRowType.
     */
    private var homeEnabled = false
    /**
     * Only the banner row reads this list, and it is bound when that row is bound.
     */
    private var banners: List<Banner> = emptyList()
    /**
     * Returns null for unknown owners, and so does a missing lookup; bindOnlineHost then falls
     * back to hiding flag, location and level.
     */
    private var userLookup: ((Int) -> RecommendUser?)? = null
    private var onCallClick: ((RoomInfo) -> Unit)? = null
    private var onFilterClick: (() -> Unit)? = null
    private var filterEmptyText: CharSequence = ""
    private var filterEmptyVisible = false

    /**
     * Only changes the flag; rows already on screen keep their old view type until the list is
     * rebound.
     */
    fun setHomeEnabled(enabled: Boolean) {
        homeEnabled = enabled
    }

    fun setBanners(banners: List<Banner>) {
        this.banners = banners
    }

    /**
     * Resolve a host's [RecommendUser] profile (level / location / flag / online state) by
     * owner id; only the online-host row needs it, regular rows never call it.
     */
    fun setUserLookup(lookup: ((Int) -> RecommendUser?)?) {
        userLookup = lookup
    }

    /** Called when the call button on the online-host row is tapped. */
    fun setOnCallClick(listener: ((RoomInfo) -> Unit)?) {
        onCallClick = listener
    }

    /** The text shown on the filter empty state. */
    fun setFilterEmptyText(text: CharSequence) {
        filterEmptyText = text
    }

    /** Whether the filter empty state shows its game button. */
    fun setFilterEmptyVisible(visible: Boolean) {
        filterEmptyVisible = visible
    }

    /** Called when the game button on the filter empty state is tapped. */
    fun setOnFilterClick(onClick: (() -> Unit)?) {
        onFilterClick = onClick
    }

    fun isHomeEnabled(): Boolean = homeEnabled

    /**
     * Banner, section and filter-empty rows are reported as fixed types, so the base adapter
     * handles them like its own header, footer and empty types; online-host rows are not fixed.
     */
    override fun isFixedViewType(type: Int): Boolean {
        return super.isFixedViewType(type) || type == HOME_VIEW_TYPE_BANNER
                || type == HOME_VIEW_TYPE_SECTION || type == HOME_VIEW_TYPE_FILTER_EMPTY
    }

    override fun getDefItemViewType(position: Int): Int {
        // The bounds check covers positions outside the data list, such as header or footer slots,
        // which go to the base adapter unchanged.
        if (!homeEnabled || position !in data.indices) {
            return super.getDefItemViewType(position)
        }
        val item = data[position]
        // homeRowType: 1 banner, 2 section, 3 filter empty
        return when (item.homeRowType) {
            1 -> HOME_VIEW_TYPE_BANNER
            2 -> HOME_VIEW_TYPE_SECTION
            3 -> HOME_VIEW_TYPE_FILTER_EMPTY
            else -> {
                // A regular row (homeRowType not 1 to 3) whose isHome flag is set becomes an
                // online-host row; any other row falls through to the room card type.
                if (item.isHome) HOME_VIEW_TYPE_ONLINE_HOST else super.getDefItemViewType(position)
            }
        }
    }

    override fun onCreateDefViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        return when (viewType) {
            HOME_VIEW_TYPE_BANNER -> createBaseViewHolder(parent, R.layout.item_home_banner)
            HOME_VIEW_TYPE_SECTION -> createBaseViewHolder(parent, R.layout.item_home_section)
            HOME_VIEW_TYPE_ONLINE_HOST -> createBaseViewHolder(parent, R.layout.item_home_online_host)
            HOME_VIEW_TYPE_FILTER_EMPTY -> createBaseViewHolder(parent, R.layout.item_home_filter_empty)
            else -> super.onCreateDefViewHolder(parent, viewType)
        }
    }

    /**
     * Dispatch uses the holder's itemViewType, so it always agrees with the type chosen in
     * getDefItemViewType for this position.
     */
    override fun convert(helper: BaseViewHolder, item: RoomInfo) {
        when (helper.itemViewType) {
            HOME_VIEW_TYPE_BANNER -> BannerBinder.bindBanners(
                helper.getView<BannerView>(R.id.home_banner), banners, "home"
            )
            HOME_VIEW_TYPE_SECTION -> {
                // The recent-hosts divider is marked by this exact roomId; any other section row
                // gets the online-hosts title and the green dot.
                val recent = item.roomId == "__home_section_recent__"
                helper.setText(
                    R.id.home_section_title,
                    if (recent) R.string.home2_recent_hosts else R.string.home2_online_hosts
                )
                helper.getView<View>(R.id.home_section_dot)
                    .setBackgroundResource(
                        if (recent) R.drawable.bg_home2_dot_gray else R.drawable.bg_home2_dot_green
                    )
            }
            HOME_VIEW_TYPE_ONLINE_HOST -> bindOnlineHost(helper, item)
            HOME_VIEW_TYPE_FILTER_EMPTY -> {
                helper.setText(R.id.home_filter_empty_title, filterEmptyText)
                // The click listener is set on every bind, while visibility decides whether the
                // button can be tapped at all.
                helper.getView<View>(R.id.home_filter_empty_game).apply {
                    visibility = if (filterEmptyVisible) View.VISIBLE else View.GONE
                    setOnClickListener { onFilterClick?.invoke() }
                }
            }
            else -> bindRoomItem(helper, item)
        }
    }

    /**
     * Online host row: avatar, name with verified mark, flag, location, level,
     * online status and a call button.
     */
    private fun bindOnlineHost(helper: BaseViewHolder, item: RoomInfo) {
        // Null when there is no lookup or no profile for this owner; every user-derived field
        // below then takes its empty or default branch.
        val user = userLookup?.invoke(item.ownerId)

        // avatar
        val avatar = helper.getView<ImageView>(R.id.home_host_avatar)
        // With no avatar URL, a local profile icon chosen from the roomId is shown instead.
        if (StringUtil.isEmpty(item.avatar)) {
            avatar.setImageResource(UserUtil.getUserProfileIcon(item.roomId))
        } else {
            ImageLoader.loadDefaultImage(avatar, item.avatar)
        }

        // name + verified mark
        val name = helper.getView<TextView>(R.id.home_host_name)
        name.text = item.roomName
        // Always sets the end drawable, so a recycled row clears a verified mark left over from an
        // earlier bind.
        name.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0, 0,
            if (user?.isVerfy == 1) R.drawable.ic_home2_verified else 0, 0
        )

        // flag + location
        val flag = helper.getView<ImageView>(R.id.home_host_flag)
        if (StringUtil.isEmpty(user?.flag)) {
            flag.visibility = View.GONE
        } else {
            flag.visibility = View.VISIBLE
            ImageLoader.loadDefaultImage(flag, user?.flag)
        }
        val location = helper.getView<TextView>(R.id.home_host_location)
        location.text = user?.location ?: ""
        // When the user is null, the text becomes empty and the view is hidden.
        location.visibility = if (StringUtil.isEmpty(user?.location)) View.GONE else View.VISIBLE

        // hide the whole location row when both parts are empty
        helper.setGone(
            R.id.home_host_location_layout,
            flag.visibility == View.VISIBLE || location.visibility == View.VISIBLE
        )

        // user level
        val level = helper.getView<TextView>(R.id.home_host_level)
        // A missing user or level 0 hides the badge, and the text is only rewritten when the badge
        // will show.
        val levelNum = user?.level ?: 0
        level.visibility = if (levelNum > 0) View.VISIBLE else View.GONE
        if (levelNum > 0) {
            level.text = levelNum.toString()
            AppUtils.applyLevelStyle(level, 2, levelNum)
        }

        // online status dot + label
        val onlineStatus = user?.online ?: 1
        helper.setGone(
            R.id.home_host_status_layout,
            onlineStatus == 1 || onlineStatus == 2 || onlineStatus == 3
        )
        OnlineStatusStyler.applyOnlineStatus(
            helper.getView(R.id.home_host_status_dot),
            helper.getView(R.id.home_host_status),
            onlineStatus
        )

        // The listener captures this row's item, so a tap reports the RoomInfo last bound here.
        helper.getView<View>(R.id.home_host_call)
            .setOnClickListener { onCallClick?.invoke(item) }
    }

    private fun bindRoomItem(helper: BaseViewHolder, item: RoomInfo) {
        // Remove TextureViews left over from an earlier bind of this row.
        val cover = helper.getView<ViewGroup>(R.id.live_room_list_item_background)
        for (i in cover.childCount - 1 downTo 0) {
            if (cover.getChildAt(i) is TextureView) {
                cover.removeViewAt(i)
            }
        }

        // An empty roomName with at least one host shows the last host's nickname; in every other
        // case roomName is shown as it is.
        if (StringUtil.isEmpty(item.roomName)) {
            if (item.hosts != null) {
                if (item.hosts.isNotEmpty()) {
                    helper.setText(R.id.live_room_list_item_room_name, item.hosts.last().nickname)
                } else {
                    helper.setText(R.id.live_room_list_item_room_name, item.roomName)
                }
            } else {
                helper.setText(R.id.live_room_list_item_room_name, item.roomName)
            }
        } else {
            helper.setText(R.id.live_room_list_item_room_name, item.roomName)
        }
        // verified mark, only in the home layout
        helper.getView<TextView>(R.id.live_room_list_item_room_name).setCompoundDrawablesRelativeWithIntrinsicBounds(
            0, 0,
            if (homeEnabled && item.ownerVerified == 1) R.drawable.ic_home2_verified else 0, 0
        )

        val flag = helper.getView<ImageView>(R.id.info_flag)
        if (StringUtil.isEmpty(item.ownerFlag)) {
            flag.visibility = View.GONE
        } else {
            flag.visibility = View.VISIBLE
            ImageLoader.loadDefaultImage(flag, item.ownerFlag)
        }

        val location = helper.getView<TextView>(R.id.info_location)
        location.text = item.ownerLocation
        location.visibility =
            if (StringUtil.isEmpty(item.ownerLocation)) View.GONE else View.VISIBLE

        // Hide the whole location row when both parts are empty.
        helper.setGone(
            R.id.location_layout,
            flag.visibility == View.VISIBLE || location.visibility == View.VISIBLE
        )

        val lang = helper.getView<TextView>(R.id.info_lang)
        // Any language text containing cn is shown as just cn; other values are shown unchanged,
        // and an empty value hides the label.
        val cn = "中文"
        lang.text =
            if (item.speakLang != null && item.speakLang.contains(cn)) cn else item.speakLang
        lang.visibility = if (StringUtil.isEmpty(item.speakLang)) View.GONE else View.VISIBLE

        val level = helper.getView<TextView>(R.id.info_level)
        // Unlike the online-host row, the level is always shown here, including 0.
        level.text = item.level.toString()
        AppUtils.applyLevelStyle(level, 2, item.level)

        val header = helper.getView<ImageView>(R.id.room_avatar)

        if (StringUtil.isEmpty(item.avatar)) {
            header.setImageResource(UserUtil.getUserProfileIcon(item.roomId))
        } else {
            ImageLoader.loadDefaultImage(header, item.avatar)
        }

        // Snapshot preview for live rooms (type 2) on regular rows (homeRowType 0) in the home layout.
        if (homeEnabled && item.homeRowType == 0
            && item.type == 2 && item.ownerDual != 1
        ) {
            PreviewImages.showSnapshot(cover, header, item.snapshotUrl, item.snapshotAt, item.ownerAway)
        } else {
            PreviewImages.clearSnapshot(cover)
        }

        // Room type icon (type 1 is a party room), hidden on home rows.
        val icon = helper.getView<ImageView>(R.id.live_icon)
        // The icon image is set even when it is hidden, so it is correct if the row later loses
        // isHome.
        icon.visibility = if (item.isHome) View.GONE else View.VISIBLE
        icon.setImageResource(
            if (item.type == 1) R.drawable.icon_list_party
            else R.drawable.icon_list_live
        )
        Log.d("RoomListFragment", "xdf get game ID: ${item.gameId}")

        val pk = helper.getView<ImageView>(R.id.live_pk)
        pk.visibility = if (item.isPk == 1) View.VISIBLE else View.GONE

        val lock = helper.getView<View>(R.id.live_lock)
        lock.visibility = if (item.hasPassword()) View.VISIBLE else View.GONE

        val userNumLayout = helper.getView<LinearLayout>(R.id.live_room_count_container)
        val userNum = helper.getView<TextView>(R.id.live_room_list_item_count)
        val voiceIcon = helper.getView<VoiceIndicateGifView>(R.id.voice_icon)
        // The voice indicator is started or stopped on every bind, so a recycled row does not keep
        // animating for an empty room.
        if (item.currentUsers > 0) {
            userNumLayout.visibility = View.GONE
            userNum.text = item.currentUsers.toString()
            voiceIcon.visibility = View.VISIBLE
            voiceIcon.start()
        } else {
            userNumLayout.visibility = View.GONE
            voiceIcon.stop()
            voiceIcon.visibility = View.GONE
        }

        // Show up to 6 host avatars; hide the rest so a stale value never shows.
        val seats = arrayOf(
            helper.getView<HeadImageView>(R.id.host1),
            helper.getView<HeadImageView>(R.id.host2),
            helper.getView<HeadImageView>(R.id.host3),
            helper.getView<HeadImageView>(R.id.host4),
            helper.getView<HeadImageView>(R.id.host5),
            helper.getView<HeadImageView>(R.id.host6)
        )
        var shown = 0
        if (item.hosts != null && item.hosts.isNotEmpty()) {
            // Caps the count at the six seats; for example, 8 hosts fill all six, while 2 hosts
            // fill seats 0 and 1 and the loop below hides seats 2 to 5.
            shown = item.hosts.size.coerceAtMost(seats.size)
            for (i in 0 until shown) {
                seats[i]?.loadAvatar(item.hosts[i].talnevia)
                seats[i]?.visibility = View.VISIBLE
            }
        }
        for (i in shown until seats.size) {
            seats[i]?.visibility = View.GONE
        }

        // An unknown gameId hides the icon; otherwise a remote icon URL is used first, then the
        // bundled resource.
        val gameInfo = GameInfo.getGameInfo(item.gameId)
        if (gameInfo == null) {
            helper.setVisible(R.id.game_icon, false)
        } else {
            val gameHeader = helper.getView<HeadImageView>(R.id.game_icon)
            if (!StringUtil.isEmpty(gameInfo.icon)) {
                gameHeader.loadAvatar(gameInfo.icon)
            } else {
                gameHeader.setImageResource(gameInfo.iconResId)
            }
            helper.setVisible(R.id.game_icon, true)
        }
    }
}

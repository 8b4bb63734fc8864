/*
 * Abstract recycler adapter that shows Post objects as item_post rows and wires each row's clicks
 * for the row itself, like, outlet and delete. bindItem fills the row through
 * PostViewHolder.bindPost and attaches the listeners. A like tap changes the row at once and sends
 * a like or unlike request; the callback from createLikeCallback then writes the new state into
 * the Post on success, or puts the row back on failure. Both listeners start as null and are
 * replaced on first use by no-op objects, so their getters never return null.
 */
package id.paprika.paprika.adapter.query;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.RequestManager;

import id.paprika.paprika.R;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Outlet;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.Post;
import id.paprika.paprika.api.model.User;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.PostRepository;
import id.paprika.paprika.helper.ItemViewHolder;
import id.paprika.paprika.helper.TimeUtils;
import id.paprika.paprika.helper.TextFormatter;
import id.paprika.paprika.service.PostStatusLoader;
import id.paprika.paprika.view.EmptyView;
import id.paprika.paprika.view.ErrorView;
import id.paprika.paprika.view.LogoImageView;

import retrofit2.Call;
import retrofit2.Response;

public abstract class PostAdapter extends PaprikaApiRecyclerAdapter {
	
	/**
	 * Passed to every row so profile and mood images load through one request manager.
	 */
	protected RequestManager glide;
	protected PostStatusLoader service;
	
	protected PostActionListener actionListener;
	protected OnItemClickListener<Post> postClickListener;
	
	public PostAdapter(Context context, RequestManager glide) {
		super(context);
		this.glide = glide;
		service = new PostStatusLoader();
	}
	
	@Override
	public ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
		// The view is inflated with attachToRoot false because the RecyclerView attaches rows
		// itself.
		return new PostViewHolder(getContext(), LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post, parent, false));
	}
	
	@Override
	public void onBindItemViewHolder(ItemViewHolder holder, PaprikaObjectInterface object, int position) {
		// Every item object is cast to Post, so any other item type here throws
		// ClassCastException.
		bindItem(holder, (Post) object, position);
	}
	
	@Override
	protected void onBindErrorViewHolder(ErrorView holder) {}
	
	@Override
	protected void onBindEmptyViewHolder(EmptyView holder) {
		// The empty state shows the feed icon. The error state in the method above is left as the
		// parent builds it.
		holder.setIcon(R.drawable.empty_feed_icon);
	}
	
	/**
	 * This runs again each time a recycled row is bound, so every listener is replaced and
	 * captures the post now shown rather than an earlier one.
	 */
	public void bindItem(ItemViewHolder viewHolder, final Post post, int position) {
		final PostViewHolder holder = (PostViewHolder) viewHolder;
		holder.bindPost(getContext(), post, glide, getActionListener());
		
		holder.setOnItemClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getItemClickListener().onItemClick(post);
			}
		});
		
		holder.likeContainerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A user who is not logged in never sends a like request; the tap goes to the post
				// click listener instead.
				if (User.getCurrentUser() != null) {
					PostRepository repository = PaprikaApi.getRepository(PostRepository.class);
					// The counter is updated right away; the callback confirms or reverts it.
					if (!post.isLiked()) {
						// The callback gets the count from before the tap. Example: a post with 4
						// likes, not liked, shows 5 at once; on success the row shows 4 + 1 = 5
						// and the Post's count becomes 5; on failure the row returns to 4 and
						// unliked.
						repository.likePost(post.getId()).enqueue(createLikeCallback(post, post.getLikesCount(), holder, true));
						holder.updateLikes(getContext(), post.getLikesCount() + 1, true);
					} else {
						repository.unlikePost(post.getId()).enqueue(createLikeCallback(post, post.getLikesCount(), holder, false));
						holder.updateLikes(getContext(), post.getLikesCount() - 1, false);
					}
				} else {
					// With no listener set, getPostClickListener returns a no-op, so this tap does
					// nothing.
					getPostClickListener().onItemClick(post);
				}
			}
		});
	}
	
	/**
	 * liked is the state the request asks for, and likeCount is the count from before the tap; the
	 * row's final text is always derived from likeCount, not from the row's current text.
	 */
	protected PaprikaSimpleCallback<Post> createLikeCallback(final Post post, final int likeCount, final PostViewHolder viewHolder, final boolean liked) {
		return new PaprikaSimpleCallback<Post>() {
			@Override
			public void onSuccess(Call<Result<Post>> call, Response<Result<Post>> response, Result<Post> result, Post data) {
				// A 204 response commits the same change as a success with a body, so both paths
				// update the Post and the row alike.
				post.setLiked(liked);
				// The Post's own count moves by one from its current value. This keeps it in step
				// with the row, which moves by one from the count before the tap.
				post.setLikesCount(post.getLikesCount() + (liked ? 1 : -1));
				viewHolder.updateLikes(getContext(), likeCount + (liked ? 1 : -1), liked);
			}
			
			@Override
			public void onNoContent(Call<Result<Post>> call, Response<Result<Post>> response) {
				post.setLiked(liked);
				post.setLikesCount(post.getLikesCount() + (liked ? 1 : -1));
				viewHolder.updateLikes(getContext(), likeCount + (liked ? 1 : -1), liked);
			}
			
			@Override
			public void onFailure(Call<Result<Post>> call, ApiError error) {
				// Both failure paths leave the Post untouched and restore the row to the count and
				// like state from before the tap, which is the opposite of the requested state.
				viewHolder.updateLikes(getContext(), likeCount, !liked);
			}
			
			@Override
			public void onFailed(Call<Result<Post>> call, Throwable throwable) {
				viewHolder.updateLikes(getContext(), likeCount, !liked);
			}
		};
	}
	
	/**
	 * A lazily created no-op listener lets bindPost call onOutletClick and onDeleteClick without
	 * null checks.
	 */
	public PostActionListener getActionListener() {
		if (actionListener == null) {
			actionListener = new PostActionListener() {
				@Override
				public void onOutletClick(Outlet outlet) {}
				
				@Override
				public void onDeleteClick(Post post) {}
			};
		}
		return actionListener;
	}
	
	public void setActionListener(PostActionListener actionListener) {
		this.actionListener = actionListener;
	}
	
	public OnItemClickListener<Post> getPostClickListener() {
		if (postClickListener == null) {
			postClickListener = new OnItemClickListener<Post>() {
				@Override
				public void onItemClick(Post post) {
				
				}
			};
		}
		return postClickListener;
	}
	
	public void setPostClickListener(OnItemClickListener<Post> postClickListener) {
		this.postClickListener = postClickListener;
	}
	
	/**
	 * Its view fields are filled by ButterKnife.bind in the constructor and must be set before
	 * bindPost or updateLikes run.
	 */
	public static class PostViewHolder extends ItemViewHolder {
		
		@BindView(R.id.social_profile_picture)
		protected LogoImageView profilePictureView;
		
		@BindView(R.id.social_profile_picture_mood)
		protected ImageView moodView;
		
		@BindView(R.id.social_name)
		protected TextView nameView;
		
		@BindView(R.id.social_message)
		protected TextView messageView;
		
		@BindView(R.id.social_outlet_container)
		protected View outletContainerView;
		
		@BindView(R.id.social_outlet)
		protected TextView outletView;
		
		/**
		 * This field is public because the adapter sets its click listener directly.
		 */
		@BindView(R.id.social_like_container)
		public View likeContainerView;
		
		@BindView(R.id.social_like_icon)
		protected ImageView likeIconView;
		
		@BindView(R.id.social_like_text)
		protected TextView likeTextView;
		
		@BindView(R.id.social_comment_container)
		protected View commentContainerView;
		
		@BindView(R.id.social_comment_icon)
		protected ImageView commentIconView;
		
		@BindView(R.id.social_comment_text)
		protected TextView commentTextView;
		
		@BindView(R.id.social_time)
		protected TextView timeView;
		
		
		@BindView(R.id.social_delete_post)
		public View deleteView;
		
		
		public PostViewHolder(Context context, View view) {
			super(view);
			ButterKnife.bind(this, view);
		}
		
		public void bindPost(final Context context, final Post post, RequestManager glide, final PostActionListener listener) {
			// The post's name is passed along with its image URL.
			profilePictureView.load(glide, post.getImageUrl(), post.getName());
			nameView.setText(post.getName());
			// The creation time is formatted with the day, short month and year pattern.
			timeView.setText(TimeUtils.formatTimestamp(context, post.getCreatedAt(), "dd MMM yyyy"));
			
			bindMessage(context, post, listener);
			
			// The outlet row appears only when the post has an outlet name. Its click hands the
			// listener a new Outlet that holds just the outlet id.
			if (post.getOutletName() != null) {
				outletContainerView.setVisibility(View.VISIBLE);
				outletView.setText(post.getOutletName());
				outletContainerView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Outlet outlet = new Outlet();
						outlet.setId(post.getOutletId());
						listener.onOutletClick(outlet);
					}
				});
			} else {
				// Rows are recycled, so hiding the outlet here stops a post without an outlet from
				// showing the previous post's outlet.
				outletContainerView.setVisibility(View.GONE);
			}
			
			// As with the outlet, the mood icon is hidden when there is no URL so a recycled row
			// does not keep an old image.
			if (post.getMoodUrl() != null) {
				moodView.setVisibility(View.VISIBLE);
				glide.load(post.getMoodUrl())
						.into(moodView);
			} else
				moodView.setVisibility(View.GONE);
			
			if (post.isDeletable())
				deleteView.setVisibility(View.VISIBLE);
			else
				deleteView.setVisibility(View.GONE);
			
			// A positive count shows the number and zero shows the comment label. For example, 3
			// shows "3" and 0 shows the label.
			commentTextView.setText(post.getCommentsCount() > 0 ? String.valueOf(post.getCommentsCount()) : context.getString(R.string.comment));
			
			updateLikes(context, post.getLikesCount(), post.isLiked());
			
			// The delete listener is set on every bind, but it can only be tapped when isDeletable
			// made the view visible.
			deleteView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					listener.onDeleteClick(post);
				}
			});
		}
		
		/**
		 * A count of zero or less shows the like label instead of a number. A liked row tints both
		 * the icon and the text with the paprika colour; an unliked row uses the muted colour for
		 * the icon and the default text colour for the text.
		 */
		public void updateLikes(Context context, int likesCount, boolean liked) {
			likeTextView.setText(likesCount > 0 ? String.valueOf(likesCount) : context.getString(R.string.like));
			if (liked) {
				likeIconView.setColorFilter(ContextCompat.getColor(context, R.color.paprika));
				likeTextView.setTextColor(ContextCompat.getColor(context, R.color.paprika));
			} else {
				likeIconView.setColorFilter(ContextCompat.getColor(context, R.color.muted));
				likeTextView.setTextColor(ContextCompat.getColor(context, R.color.paprika_default_text_color));
			}
		}
		
		/**
		 * The message is followed by " - " and then the cashback text; the discount text is used
		 * only when cashback is not positive. Example: message "Nice" with cashback 5000 gives
		 * "Nice - " plus the cashback placeholder filled with the Rupiah-formatted amount.
		 */
		private void bindMessage(Context context, final Post post, final PostActionListener listener) {
			if (post.getMessage() != null && !post.getMessage().isEmpty())
				messageView.setText(post.getMessage() + " - ");
			else
				messageView.setText("");
			
			if (post.getCashback() > 0)
				messageView.append(context.getString(R.string.post_earn_cashback_placeholder, TextFormatter.formatRupiah(post.getCashback())));
			else if (post.getDiscount() > 0)
				messageView.append(context.getString(R.string.post_earn_discount_placeholder, TextFormatter.formatRupiah(post.getDiscount())));
			
			// Trimming hides the view when it holds only whitespace, for example an empty message
			// with no cashback and no discount.
			if (messageView.getText().toString().trim().isEmpty())
				messageView.setVisibility(View.GONE);
			else
				messageView.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Receives outlet and delete taps from bindPost; getActionListener supplies a no-op when none
	 * is set.
	 */
	public interface PostActionListener {
		
		void onOutletClick(Outlet outlet);
		
		void onDeleteClick(Post post);
	}
}

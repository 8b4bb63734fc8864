/*
 * Shows one chat conversation and lets the user send text and an image to it. The conversation
 * comes either from intent extras, or, when opened from a notification, from a server lookup by
 * outlet group or outlet that fills in conversationId and conversationName. Once conversationId is
 * known, initAdapter builds a MessagesAdapter that pages messages into the RecyclerView. Sending
 * adds a local Message to the adapter at once, then replaces it with the server's copy or flags it
 * failed, and failed items offer resend or delete. Read receipts go out on the first load and when
 * the user scrolls to the last item, gated by the shared canLoadMore flag.
 */
package id.paprika.paprika;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import id.image.compress.ImageCompressor;
import id.paprika.paprika.adapter.query.MessagesAdapter;
import id.paprika.paprika.api.PaprikaApi;
import id.paprika.paprika.api.PaprikaApiReverseRecyclerAdapter;
import id.paprika.paprika.api.PaprikaSimpleCallback;
import id.paprika.paprika.api.exception.ApiError;
import id.paprika.paprika.api.model.Banner;
import id.paprika.paprika.api.model.BannerImpression;
import id.paprika.paprika.api.model.Conversation;
import id.paprika.paprika.api.model.Message;
import id.paprika.paprika.api.model.PaprikaObjectInterface;
import id.paprika.paprika.api.model.PromoResponse;
import id.paprika.paprika.api.model.Promotion;
import id.paprika.paprika.api.model.StatusResponse;
import id.paprika.paprika.api.model.result.Result;
import id.paprika.paprika.api.repository.ConversationRepository;
import id.paprika.paprika.api.repository.VoucherRepository;
import id.paprika.paprika.base.BaseActivity;
import id.paprika.paprika.helper.BottomSpacingDecoration;
import id.paprika.paprika.helper.FileUtils;
import id.paprika.paprika.service.Analytics;
import id.paprika.paprika.view.ListDialog;
import id.paprika.paprika.view.LoadingView;
import id.paprika.paprika.view.MessageDialog;

import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

public class ListMessagesActivity extends BaseActivity {

  /**
   * Request code for the image chooser; onActivityResult only treats results carrying this code as
   * a picked attachment.
   */
  private static int pickImageRequestCode = 1;

  @BindView( R.id.messages ) RecyclerView messagesView;
  @BindView( R.id.loading_view ) LoadingView loadingView;
  @BindView( R.id.input ) EditText inputView;
  @BindView( R.id.picked_image ) TextView attachmentNameView;
  @BindView( R.id.close_picked_image ) View attachmentCloseView;
  @BindView( R.id.picked_image_container ) View attachmentContainerView;
  @BindView( R.id.pick_image ) View pickImageView;
  @BindView( R.id.send ) View sendView;

  private MessagesAdapter messagesAdapter;
  private ConversationRepository repository;
  /**
   * Built from the image-uploading Retrofit instance and used only for sends that carry a
   * compressed image; text-only sends, reads and conversation lookups go through repository.
   */
  private ConversationRepository uploadRepository;
  /**
   * Held in a field so onPause can cancel a promo request that is still running.
   */
  Call<Result<PromoResponse>> promoCall;

  /**
   * Null until the intent supplies it or fetchConversation resolves it; reloadMessages falls back
   * to a server lookup while it is null.
   */
  private String conversationId;
  private String outletId;
  /**
   * When both outlet ids are present, fetchConversation uses outletGroupId and ignores outletId.
   */
  private String outletGroupId;
  private String conversationName;
  private String source;

  /**
   * True until the keyboard first opens; at that point the list jumps to its last item once.
   */
  private boolean pendingInitialScroll;
  /**
   * True until the first page load succeeds or fails; only that first result scrolls to the
   * bottom, sends a read receipt or shows the full-screen error.
   */
  private boolean initialLoad;

  private Uri attachmentUri;

  /**
   * Set on ACTION_DOWN and cleared by the first ACTION_MOVE, so only a tap without movement hides
   * the keyboard.
   */
  private boolean touching;
  /**
   * Despite its name, this gates scroll-triggered read receipts. It starts false, is set false
   * while a read request is outstanding, and becomes true again after a failed read or after new
   * messages arrive from a notification.
   */
  private boolean canLoadMore;
  /**
   * Last state reported to onScrollStateChanged; onScrolled uses it to act only while the user is
   * dragging.
   */
  private int scrollState;

  /**
   * Kept so a second tap on a failed message does nothing while the options dialog is already
   * showing.
   */
  private ListDialog listDialog;

  public static void start( Context context, String conversationId, String conversationName, String source ) {
    context.startActivity( buildIntent( context, conversationId, conversationName, source ) );
  }

  public static void startForResult( Activity activity, int requestCode, String conversationId, String conversationName, String source ) {
    activity.startActivityForResult( buildIntent( activity, conversationId, conversationName, source ), requestCode );
  }

  /**
   * Only the direct-open extras are set here; the notification path instead supplies outletId or
   * outletGroupId, which onCreate and onNewIntent read when source matches the notification value.
   */
  private static Intent buildIntent( Context context, String conversationId, String conversationName, String source ) {
    Intent intent = new Intent( context, ListMessagesActivity.class );
    intent.putExtra( "conversationId", conversationId );
    intent.putExtra( "conversationName", conversationName );
    intent.putExtra( "source", source );
    return intent;
  }

  @Override public void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );

    setContentView( R.layout.activity_messages );
    ButterKnife.bind( this );

    setReturnToMainOnBack( true );
    setReceiveNotifications( true );

    loadingView.setErrorClickListener( new View.OnClickListener() {
      @Override public void onClick( View v ) {
        reloadMessages();
      }
    } );

    if ( getIntent() != null ) {
      // source must be present, since it is compared right away and again below; every entry point
      // shown here sets it.
      source = getIntent().getStringExtra( "source" );
      if ( source.equals( getString( R.string.track_property_show_conversation_source_notification ) ) ) {
        if ( getIntent().hasExtra( "outletGroupId" ) ) {
          outletGroupId = getIntent().getStringExtra( "outletGroupId" );
        } else if ( getIntent().hasExtra( "outletId" ) ) {
          outletId = getIntent().getStringExtra( "outletId" );
        } else {
          // When neither outlet extra is present, outletId becomes an empty string and
          // fetchConversation still queries by outletId.
          outletId = "";
        }
      } else {
        conversationId = getIntent().getStringExtra( "conversationId" );
        conversationName = getIntent().getStringExtra( "conversationName" );
      }

      // Both flags start true, so the first loaded page and the first keyboard opening each scroll
      // to the newest message.
      initialLoad = true;
      pendingInitialScroll = true;
    } else {
      finish();
    }

    setupToolbar();
    showDefaultToolbar();
    // On the notification path conversationName is still null here; handleConversation sets the
    // title again once the conversation is fetched.
    setToolbarTitle( conversationName );
    showBackButton();
    // The base class's touch-to-hide-keyboard is turned off; the list's own touch listener below
    // takes over, so hiding does not fire during a drag.
    setTouchHideKeyboardEnabled( false );

    final LinearLayoutManager layoutManager = new LinearLayoutManager( this );
    messagesView.setLayoutManager( layoutManager );
    messagesView.addItemDecoration(new BottomSpacingDecoration( 5, this ) );
    // a tap that does not turn into a drag hides the keyboard
    messagesView.setOnTouchListener( new View.OnTouchListener() {
      // Returning false leaves the event to RecyclerView, so scrolling still works while the
      // keyboard logic watches the taps.
      @Override public boolean onTouch( View v, MotionEvent event ) {
        switch ( event.getAction() ) {
          case MotionEvent.ACTION_DOWN:
            touching = true;
            break;
          case MotionEvent.ACTION_CANCEL:
          case MotionEvent.ACTION_UP:
            if ( touching ) {
              hideKeyboard();
            }
            break;
          case MotionEvent.ACTION_MOVE:
            if ( touching ) {
              touching = false;
            }
            break;
        }
        return false;
      }
    } );
    messagesView.addOnScrollListener( new RecyclerView.OnScrollListener() {
      @Override public void onScrollStateChanged( RecyclerView recyclerView, int newState ) {
        super.onScrollStateChanged( recyclerView, newState );
        // Settling is skipped, so the check runs when scrolling goes idle or a drag starts. If the
        // last item (index itemCount - 1) is visible and canLoadMore is true, the newest message
        // is marked read.
        if ( newState != RecyclerView.SCROLL_STATE_SETTLING ) {
          int lastVisible = layoutManager.findLastVisibleItemPosition();
          if ( canLoadMore && lastVisible == layoutManager.getItemCount() - 1 ) {
            if ( messagesAdapter != null ) {
              markMessagesRead();
            }
          }
        }
        scrollState = newState;
      }

      @Override public void onScrolled( RecyclerView recyclerView, int dx, int dy ) {
        super.onScrolled( recyclerView, dx, dy );
        // Covers the case where the user drags to the end and keeps holding, so no idle state
        // arrives to trigger the check above.
        if ( scrollState == RecyclerView.SCROLL_STATE_DRAGGING ) {
          int lastVisible = layoutManager.findLastVisibleItemPosition();
          if ( canLoadMore && lastVisible == layoutManager.getItemCount() - 1 ) {
            markMessagesRead();
          }
        }
      }
    } );

    uploadRepository = PaprikaApi.getImageUploadingRetrofit().create( ConversationRepository.class );
    repository = PaprikaApi.getRepository( ConversationRepository.class );

    sendView.setOnClickListener( new View.OnClickListener() {
      @Override public void onClick( View v ) {
        sendInput();
      }
    } );
    pickImageView.setOnClickListener( new View.OnClickListener() {
      @Override public void onClick( View v ) {
        // ACTION_GET_CONTENT for images goes through a chooser; the picked content URI comes back
        // in onActivityResult.
        Intent pickImageIntent = new Intent();
        pickImageIntent.setType( "image/*" );
        pickImageIntent.setAction( Intent.ACTION_GET_CONTENT );
        startActivityForResult( Intent.createChooser( pickImageIntent, getString( R.string.select_picture ) ),
            pickImageRequestCode );
      }
    } );

    net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent.setEventListener( this, new net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener() {
      @Override public void onVisibilityChanged( boolean opened ) {
        // The keyboard opening shrinks the list, so the first time it opens the view jumps back to
        // the last item.
        if ( opened && pendingInitialScroll ) {
          messagesView.scrollToPosition( layoutManager.getItemCount() - 1 );
          pendingInitialScroll = false;
        }
      }
    } );

    // A notification carries no conversation id, so the conversation is fetched first and its
    // success callback calls reloadMessages.
    if ( source.equals( getString( R.string.track_property_show_conversation_source_notification ) ) ) {
      fetchConversation();
    } else {
      reloadMessages();
    }
  }

  /**
   * Builds the adapter if needed and starts its first query. The adapter stays null when the user
   * is not logged in, and then the error view shows instead. Without a conversationId it resolves
   * one first.
   */
  public void reloadMessages() {
    loadingView.showContent();
    if ( conversationId != null ) {
      initAdapter();
      if ( messagesAdapter != null ) {
        messagesAdapter.loadObjects();
      } else {
        loadingView.showError( getString( R.string.error_other_long ), 1 );
      }
      // The count is read before the query answers, so this only scrolls over items already shown;
      // the bottom scroll for a first load happens in the adapter's onSuccess.
      int lastPosition = messagesView.getLayoutManager().getItemCount() - 1;
      if ( lastPosition >= 0 ) {
        messagesView.smoothScrollToPosition( lastPosition );
      }
    } else {
      fetchConversation();
    }
  }

  /**
   * Instead of reusing this instance, the relevant extras are copied into a fresh intent and a new
   * ListMessagesActivity is started. Outlet ids are copied only when present.
   */
  @Override protected void onNewIntent( Intent intent ) {
    super.onNewIntent( intent );

    Intent newIntent = new Intent( this, ListMessagesActivity.class );
    String source = intent.getStringExtra( "source" );
    newIntent.putExtra( "source", source );
    if ( source.equals( getString( R.string.track_property_show_conversation_source_notification ) ) ) {
      if ( intent.hasExtra( "outletGroupId" ) ) {
        newIntent.putExtra( "outletGroupId", intent.getStringExtra( "outletGroupId" ) );
      } else if ( intent.hasExtra( "outletId" ) ) {
        newIntent.putExtra( "outletId", intent.getStringExtra( "outletId" ) );
      }
    } else {
      newIntent.putExtra( "conversationId", intent.getStringExtra( "conversationId" ) );
      newIntent.putExtra( "conversationName", intent.getStringExtra( "conversationName" ) );
    }

    startActivity( newIntent );
  }

  public void fetchConversation() {
    // Clears a previous error so a retry from the error view shows content again while the lookup
    // runs.
    if ( loadingView.getState() == LoadingView.STATE_ERROR ) {
      loadingView.showContent();
    }

    PaprikaSimpleCallback<Conversation> callback = new PaprikaSimpleCallback<Conversation>() {

      @Override public void onSuccess(Call call, Response response, Result result, Conversation conversation) {
        handleConversation(call, response, result, conversation);
      }

      // An empty response changes nothing, so the screen keeps whatever state it had.
      @Override public void onNoContent(Call call, Response response) {
      }

      @Override public void onFailure(Call call, ApiError error) {
        // Server errors show the API's own message; transport failures below show the generic
        // no-connection text.
        loadingView.showError(error.getPreferedErrorMessage(), 1);
      }

      @Override public void onFailed(Call call, Throwable t) {
        loadingView.showError(getString(R.string.no_connection_error_message), 0);
      }

      private void handleConversation(Call<Result<Conversation>> call, Response<Result<Conversation>> response,
          Result<Conversation> result, Conversation conversation) {
        // After these assignments conversationId is non-null, so reloadMessages goes on to build
        // the adapter instead of fetching again.
        conversationId = conversation.getId();
        conversationName = conversation.getName();
        setToolbarTitle(conversationName);
        reloadMessages();
      }
    };

    if ( outletGroupId != null ) {
      repository.getOutletGroupConversation( outletGroupId ).enqueue( callback );
    } else {
      repository.getConversation( outletId ).enqueue( callback );
    }
  }

  /**
   * The adapter and its listeners are created once per activity, and only for a logged-in user.
   * Each call then resets setToday to the current time and attaches the adapter and its infinite
   * loading to the list again.
   */
  public void initAdapter() {
    if ( messagesAdapter == null && isLoggedIn() ) {
      messagesAdapter =
          new MessagesAdapter( this, Glide.with( this ), conversationId, new MessagesAdapter.OnMessageActionListener() {
            @Override public void onImageClick( String imageUrl, float ratio ) {
              FullImageActivity.start( ListMessagesActivity.this, imageUrl, ratio, conversationName );
            }

            @Override public void onBannerClick( Banner banner ) {
              ShowBannerActivity.startWithBanner( ListMessagesActivity.this, banner,
                  getString( R.string.track_property_show_offer_source_list_messages ) );
            }

            // The code is logged to analytics first, then placed on the clipboard as plain text
            // under the promo code label.
            @Override public void onPromotionCopy( Promotion promotion ) {
              // tracking
              trackPromoEvent( promotion.getCode(), getString( R.string.track_event_copy_promo_code ), null );

              ClipboardManager clipboardManager = (ClipboardManager) getSystemService( CLIPBOARD_SERVICE );
              clipboardManager.setPrimaryClip(
                  ClipData.newPlainText( getString( R.string.promo_code ), promotion.getCode() ) );
              Toast.makeText( ListMessagesActivity.this, getString( R.string.promo_code_copied ), Toast.LENGTH_SHORT )
                  .show();
            }

            @Override public void onPromotionApply( Promotion promotion ) {
              applyPromotion( promotion );
            }
          } );
      messagesAdapter.setItemClickListener( new PaprikaApiReverseRecyclerAdapter.OnItemClickListener() {
        @Override public void onItemClick( PaprikaObjectInterface object ) {
          // Only failed messages react to taps; each item is cast to Message, so the adapter's
          // objects must be Messages.
          Message message = (Message) object;
          if ( message.isFailed() ) {
            showMessageOptions( message );
          }
        }
      } );
      messagesAdapter.setErrorClickListener( new PaprikaApiReverseRecyclerAdapter.OnErrorClickListener() {
        @Override public void onErrorClick() {
          reloadMessages();
        }
      } );
      messagesAdapter.addOnQueryLoadListener( new PaprikaApiReverseRecyclerAdapter.OnQueryLoadListener<Message>() {
        @Override public void onLoading() {

        }

        @Override public void onSuccess( List<Message> results ) {
          // Only the first successful load scrolls to the newest item and sends a read receipt;
          // later pages leave the scroll position alone.
          if ( initialLoad ) {
            messagesView.scrollToPosition( messagesAdapter.getItemCount() - 1 );
            markMessagesRead();
            initialLoad = false;
          }

          loadingView.showContent();
        }

        @Override public void onFailure( Throwable t, boolean shouldTryAgain ) {
          // A full-screen error appears only on the first load and when the adapter says a retry
          // makes sense; initialLoad is cleared in every case so later failures never show it.
          if ( initialLoad && shouldTryAgain ) {
            loadingView.showError( getString( R.string.no_connection_error_message ), 0 );
          }
          initialLoad = false;
        }
      } );
    }

    if ( messagesAdapter != null ) {
      messagesAdapter.setToday( Calendar.getInstance() );
      messagesAdapter.setInfiniteLoadTo( messagesView );
      messagesView.setAdapter( messagesAdapter );
    }
  }

  private void sendInput() {
    final String content = inputView.getText().toString().trim();
    // Nothing is sent when there is no adapter or it is in an error state, so text and attachment
    // stay in place for another try.
    if ( messagesAdapter == null || messagesAdapter.isError() ) return;
    // A message needs an image or non-blank trimmed text. Input of only spaces with no image sends
    // nothing, and text that is blank next to an image becomes null content.
    if ( attachmentUri != null || !content.isEmpty() ) {
      final Message message = new Message.Builder().setCreatedAt( Calendar.getInstance().getTime() )
          .setContent( content.isEmpty() ? null : content )
          .setImageFile( attachmentUri )
          .build();

      sendMessage( message );

      // Input and attachment are cleared as soon as the message is queued, before the server
      // answers.
      inputView.setText( null );
      clearAttachment();
    }
  }

  /**
   * The message is added to the list right away and scrolled into view, then uploaded. Text, when
   * present, goes as a multipart body. An image is compressed on the io scheduler and handled on
   * the main thread, where it is uploaded as part imageFile[file] through uploadRepository.
   */
  private void sendMessage( final Message message ) {
    messagesAdapter.addMessage( message );
    messagesView.smoothScrollToPosition( messagesView.getLayoutManager().getItemCount() - 1 );

    final RequestBody textBody = message.getContent() != null ? RequestBody.create( MediaType.parse( "multipart/form-data" ),
        message.getContent() ) : null;
    if ( message.getImageFile() != null ) {
      try {
        new ImageCompressor( this ).compressAsync( FileUtils.fromUri( this, message.getImageFile() ) )
            .subscribeOn( io.reactivex.schedulers.Schedulers.io() )
            .observeOn( io.reactivex.android.schedulers.AndroidSchedulers.mainThread() )
            .subscribe( new Consumer<File>() {
              @Override public void accept( File imageFile ) {
                RequestBody mediaBody = RequestBody.create( MediaType.parse( "multipart/form-data" ), imageFile );
                MultipartBody.Part partBody = MultipartBody.Part.createFormData( "imageFile[file]", imageFile.getName(), mediaBody );
                uploadRepository.sendMessage( conversationId, textBody, partBody )
                    .enqueue( createSendCallback( message, imageFile ) );
              }
            }, new Consumer<Throwable>() {
              @Override public void accept( Throwable throwable ) {
                // compression failed: send the text without the image
                repository.sendMessage( conversationId, textBody, null ).enqueue( createSendCallback( message, null ) );
              }
            } );
      } catch ( IOException e ) {
        // A picked URI that cannot be read as a file flags the just-added message failed at once,
        // with no request made.
        e.printStackTrace();
        int pos = messagesAdapter.getObjects().indexOf( message );
        messagesAdapter.getObjects().get( pos ).setFailed( true );
        messagesAdapter.notifyItemChanged( messagesAdapter.getNotifyPosition( pos ) );
      }
    } else {
      repository.sendMessage( conversationId, textBody, null ).enqueue( createSendCallback( message, null ) );
    }
  }

  /**
   * Every outcome looks the message up again in the adapter's current list rather than keeping its
   * insertion position. Failures flag it so a tap offers resend or delete.
   */
  private PaprikaSimpleCallback<Message> createSendCallback( final Message message, final File imageFile ) {
    return new PaprikaSimpleCallback<Message>() {
      @Override public void onSuccess( Call call, Response response, Result result, Message sent ) {
        handleSuccess( call, response, result, sent );
      }

      // A response with no body leaves the message in its pending state.
      @Override public void onNoContent( Call call, Response response ) {
      }

      @Override public void onFailure( Call call, ApiError error ) {
        int pos = messagesAdapter.getObjects().indexOf( message );
        messagesAdapter.getObjects().get( pos ).setFailed( true );
        messagesAdapter.notifyItemChanged( messagesAdapter.getNotifyPosition( pos ) );
      }

      @Override public void onFailed( Call call, Throwable t ) {
        int pos = messagesAdapter.getObjects().indexOf( message );
        messagesAdapter.getObjects().get( pos ).setFailed( true );
        messagesAdapter.notifyItemChanged( messagesAdapter.getNotifyPosition( pos ) );
      }

      private void handleSuccess( Call<Result<Message>> call, Response<Result<Message>> response,
          Result<Message> result, Message sent ) {
        int pos = messagesAdapter.getObjects().indexOf( message );
        // The compressed temporary file is removed only after a successful upload; the image
        // callback passes it in, while text-only sends pass null.
        if ( imageFile != null ) {
          imageFile.delete();
        }

        // The local placeholder is replaced in place by the Message the server returned, so ids
        // and server fields take over from the local copy.
        messagesAdapter.getObjects().set( pos, sent );
        messagesAdapter.notifyItemChanged( messagesAdapter.getNotifyPosition( pos ) );
        messagesView.smoothScrollToPosition( messagesView.getLayoutManager().getItemCount() - 1 );
      }
    };
  }

  /**
   * Reads the content provider's display name for the picked URI to label the attachment. It
   * returns an empty string when the query yields no cursor.
   */
  private String getFileName( Uri uri ) {
    String filename = "";
    Cursor cursor = getContentResolver().query( uri, null, null, null, null );
    if ( cursor != null ) {
      int nameIndex = cursor.getColumnIndex( OpenableColumns.DISPLAY_NAME );
      cursor.moveToFirst();
      filename = cursor.getString( nameIndex );
      cursor.close();
    }
    return filename;
  }

  /**
   * The failed item is removed, with its notify position taken before removal, and its flags are
   * reset. sendMessage then adds it again at the end, so a resent message moves to the bottom.
   */
  private void resendMessage( final Message message ) {
    int pos = messagesAdapter.getObjects().indexOf( message );
    messagesAdapter.getObjects().remove( message );
    messagesAdapter.notifyItemRemoved( messagesAdapter.getNotifyPosition( pos ) );

    message.setSent( false );
    message.setFailed( false );

    sendMessage( message );
  }

  private void deleteMessage( final Message message ) {
    int pos = messagesAdapter.getObjects().indexOf( message );
    messagesAdapter.getObjects().remove( message );
    messagesAdapter.notifyItemRemoved( messagesAdapter.getNotifyPosition( pos ) );
  }

  private void showMessageOptions( final Message message ) {
    // Tapping a failed message again while its options are open does nothing.
    if ( listDialog != null && listDialog.isShowing() ) {
      return;
    }

    listDialog = new ListDialog( this );
    listDialog.setCancelable( true );
    listDialog.addOption( getString( R.string.resend ), new View.OnClickListener() {
      @Override public void onClick( View v ) {
        resendMessage( message );
        listDialog.dismiss();
      }
    } );
    listDialog.addOption( getString( R.string.delete ), new View.OnClickListener() {
      @Override public void onClick( View v ) {
        deleteMessage( message );
        listDialog.dismiss();
      }
    } );
    listDialog.show();
  }

  @Override protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
    super.onActivityResult( requestCode, resultCode, data );
    // Any result carrying a data URI under the pick request code becomes the attachment;
    // resultCode is not consulted.
    if ( requestCode == pickImageRequestCode && data != null && data.getData() != null ) {
      setAttachment( data.getData() );
    }
  }

  /**
   * Only one attachment is held; picking again replaces the URI and the label.
   */
  private void setAttachment( Uri uri ) {
    attachmentUri = uri;
    attachmentNameView.setText( getFileName( uri ) );
    attachmentCloseView.setOnClickListener( new View.OnClickListener() {
      @Override public void onClick( View v ) {
        clearAttachment();
      }
    } );
    attachmentContainerView.setVisibility( View.VISIBLE );
  }

  private void clearAttachment() {
    attachmentUri = null;
    attachmentContainerView.setVisibility( View.GONE );
  }

  private void markMessagesRead() {
    // Nothing is sent until the adapter knows a last message id, for example before the first page
    // arrives.
    if ( messagesAdapter == null || messagesAdapter.getLastMessageId() == null ) return;
    // Cleared before the request so further scroll events cannot start overlapping read calls.
    // Success leaves it false, so more scroll receipts need new messages or a failed read to set
    // it true again.
    canLoadMore = false;
    repository.readMessage( conversationId, messagesAdapter.getLastMessageId() ).enqueue( new PaprikaSimpleCallback<StatusResponse>() {
      @Override
      public void onSuccess(Call call, Response response, Result result, StatusResponse statusResponse) {
        handleReadStatus(call, response, result, statusResponse);
      }

      @Override public void onNoContent(Call call, Response response) {
      }

      @Override public void onFailure(Call call, ApiError error) {
        canLoadMore = true;
      }

      @Override public void onFailed(Call call, Throwable t) {
        canLoadMore = true;
      }

      private void handleReadStatus(Call<Result<StatusResponse>> call, Response<Result<StatusResponse>> response, Result<StatusResponse> result, StatusResponse statusResponse) {
      }
    } );
  }

  /**
   * Asks the voucher API to apply the promotion's code. A loading message shows until any outcome
   * hides it; success and failure are both tracked and the server's message is shown in a dialog.
   */
  private void applyPromotion( final Promotion promotion ) {
    final String code = promotion.getCode();
    showMessageRes( R.string.loading );
    promoCall = PaprikaApi.getRepository( VoucherRepository.class ).applyPromo( code );
    promoCall.enqueue( new PaprikaSimpleCallback<PromoResponse>() {
      @Override
      public void onSuccess(Call call, Response response, Result result, PromoResponse promoResponse) {
        handlePromoSuccess(call, response, result, promoResponse);
      }

      @Override
      public void onNoContent(Call call, Response response) {
        hideLoading();
      }

      @Override public void onFailure(Call call, ApiError error) {
        hideLoading();
        trackPromoEvent( code, getString( R.string.track_event_enter_promo_code_status_fail ),
            getErrorMessage( error ) );
        showApiError( error );
      }

      @Override public void onFailed(Call call, Throwable t) {
        hideLoading();
        trackPromoEvent( code, getString( R.string.track_event_enter_promo_code_status_fail ),
            getErrorMessage( t ) );
        showThrowableError( t );
      }

      // A cancelled call, such as one cancelled by onPause, only hides the loading message and
      // tracks nothing.
      @Override public void onCanceled( Call call, Throwable t ) {
        super.onCanceled( call, t );
        hideLoading();
      }

      private void handlePromoSuccess(Call<Result<PromoResponse>> call, Response<Result<PromoResponse>> response, Result<PromoResponse> result, PromoResponse promoResponse) {
        hideLoading();
        trackPromoEvent( code, getString( R.string.track_event_enter_promo_code_status_success ), null );
        MessageDialog dialog = MessageDialog.create( ListMessagesActivity.this );
        dialog.setMessage( promoResponse.getMessage() );
        dialog.show();
      }
    } );
  }

  /**
   * Logs a promo event to Mixpanel with the list-message source and the voucher code; Message is
   * added only for failures that carry an error text.
   */
  private void trackPromoEvent( String code, String event, String message ) {
    HashMap<String, Object> properties = new HashMap<>();
    properties.put( "Source", getString( R.string.track_property_enter_promo_code_source_list_message ) );
    properties.put( "Voucher", code );
    if ( message != null ) {
      properties.put( "Message", message );
    }
    Analytics.logEventWithProperties( event, properties, Analytics.Type.MIXPANEL );
  }

  @Override protected void onResume() {
    super.onResume();
    // initLayout runs on every resume, so the conversation screen view is logged again each time
    // the activity returns to the foreground.
    initLayout();
  }

  @Override protected void onIncomingNotification( Context context, Intent intent ) {
    super.onIncomingNotification( context, intent );

    // load new messages
    resetLoadState();
  }

  /**
   * On an incoming notification the adapter fetches newer messages. Success sets canLoadMore true
   * again, so scrolling to the new last item sends a read receipt; failures are ignored.
   */
  private void resetLoadState() {
    if ( messagesAdapter != null ) {
      messagesAdapter.loadNewMessages( new PaprikaApiReverseRecyclerAdapter.OnQueryFinishListener<Message>() {
        @Override public void success( List<Message> results ) {
          canLoadMore = true;
        }

        @Override public void failed( ApiError error ) {
        }

        @Override public void failed( Throwable throwable, boolean fromSwipe ) {
        }
      } );
    }
  }

  @Override public void initLayout() {
    HashMap<String, Object> properties = new HashMap<>();
    properties.put( "Source", source );
    Analytics.logEventWithProperties( getString( R.string.track_screen_show_conversation ), properties,
        getAnalyticsType() );
  }

  @Override protected void onPause() {
    super.onPause();

    if ( messagesAdapter != null ) {
      // Banner ids shown so far are saved as inbox impressions and cleared only after the save
      // reports success, so unsaved ids stay in the adapter for a later pause.
      BannerImpression.saveImpression(
          new BannerImpression( getString( R.string.impression_banners_inbox ), messagesAdapter.getShownBannerIds() ),
          new BannerImpression.OnSaveImpressionCallback() {
            @Override public void onSuccess() {
              messagesAdapter.clearShownBannerIds();
            }
          } );
      // In-flight adapter queries and any promo request are cancelled when the screen leaves the
      // foreground.
      messagesAdapter.cancelCalls();
    }
    cancelCall( promoCall );
  }

  @Override public void onBackPressed() {
    // When this is the only activity in its task, for example when opened from a notification,
    // back opens MainActivity in a fresh task with the tab extra set to 3 instead of closing the
    // app.
    if ( isTaskRoot() ) {
      // starts the main activity if this activity is the task root
      Intent mainIntent = new Intent( this, MainActivity.class );
      mainIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
      mainIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TASK );
      mainIntent.putExtra( "tab", 3 );
      startActivity( mainIntent );
      return;
    }

    super.onBackPressed();
  }
}

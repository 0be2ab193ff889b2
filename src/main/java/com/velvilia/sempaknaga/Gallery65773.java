/*
 * Shows a grid of bundled asset photos and lets the user open one, set it as wallpaper, or share
 * it from a long-press menu. onCreate sizes square cells from the display and hands that size to
 * PhotoAdapter, whose holders send taps to openPhotoDetail and build a context menu whose item ids
 * carry the adapter position. onContextItemSelected maps the menu group to an action; the
 * wallpaper action first needs the external storage write permission, so the position waits in
 * pendingPosition until onRequestPermissionsResult resumes it. setAsWallpaper copies the asset out
 * with buildImageUri, registers the copy in the media store and offers a chooser, or calls
 * WallpaperManager.setStream directly. wallpaperSetPending links those direct sets to
 * WallpaperChangeReceiver, which confirms success with a toast.
 */
package com.velvilia.sempaknaga;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery65773 extends AndromoActivity implements PhotoClickListener {
	
	/**
	 * Context menu feature flags and ad policy
	 */
	private static boolean canShare = true;
	/**
	 * Static and computed once when the class loads, so every instance and the static nested view
	 * holder read the same value when deciding which menu entries to offer.
	 */
	private static boolean canSetWallpaper = !FeatureFlags.isRestricted();
	/**
	 * Consulted only by shouldShowInterstitial.
	 */
	private static AndromoActivity.AdPolicy adPolicy = new AndromoActivity.AdPolicy();
	
	/**
	 * -1 marks the id as not yet read; onCreate reads it from settings only in that case.
	 */
	int sourceId = -1;
	
	private int lastIndex = -1;
	
	/**
	 * Wallpaper Change Receiver
	 */
	private boolean wallpaperSetPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it receives wallpaper changes only
	 * between those two calls.
	 */
	private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperChangeReceiver();
	
    /**
     * Variables for Photo Index View
     */
	int requestCode;
    protected RecyclerView recycler;
    /**
     * Both are computed in onCreate; columnWidth becomes the side of each square thumbnail passed
     * to the adapter.
     */
    private int columnWidth = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 or any other value gives a vertical list.
     */
    private int layoutType = 1;
    protected RecyclerView.LayoutManager layoutManager;
    Gallery65773.PhotoAdapter adapter;
    
    /**
     * Copies this image to external storage and returns the Uri of the copy, or null when it
     * can't be copied.
     */
    private Uri buildImageUri(int index, boolean forWallpaper) {
    	String assetPath = getPhotoPath(index);
    	// A photo entry with no file name produces no copy, and the method returns null.
    	if (assetPath != "") {
        	String filename = "";
    		String defaultName = "image";
    		String suffix = "";
    		String defaultSuffix = ".jpg";
    		Uri myFileUri = Uri.parse(assetPath);
    		if (myFileUri != null) {
    			// The last path segment is the asset's file name, and suffix keeps its extension
    			// with the dot, so "sunset.jpg" gives ".jpg".
    			filename = myFileUri.getLastPathSegment();
    			suffix = filename.substring(filename.lastIndexOf("."));
    			// Wallpaper copies replace the base name with "wallpaper" but keep the extension:
    			// "sunset.png" is saved as "wallpaper.png", or as "wallpaper1.png" if that name is
    			// taken.
    			if (forWallpaper) {
    				defaultName = "wallpaper";
    				if(filename != null && !"".equals(filename)) {
    					suffix = filename.substring(filename.lastIndexOf("."));
    					filename = defaultName;
    				} else {
    					filename = defaultName;
    					suffix = defaultSuffix;
    				}
    			} else {
					if (filename == null || "".equals(filename)) {
						filename = defaultName;
						suffix = defaultSuffix;
					}
    			}
    		} else {
    			return null;
    		}
    		
    		File myFile;
    		String strImageUrl;
    		// Both branches target a "Doll Wallpaper" folder under the public Pictures directory;
    		// the older branch builds that path by hand from the storage root.
    		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
    			File myPath = Environment.getExternalStoragePublicDirectory(
    					Environment.DIRECTORY_PICTURES);
    			File myDir = new File(myPath, File.separator + "Doll Wallpaper");
    			if (!myDir.exists()) {
    				myDir.mkdirs();
    			}
    			myPath = myDir;
    			strImageUrl = myPath.getAbsolutePath();
    		} else {
    			File myPath = new File(Environment.getExternalStorageDirectory() + File.separator + 
    					"Pictures" + File.separator + "Doll Wallpaper");
    			if (!myPath.exists()) {
    				myPath.mkdirs();
    			}
    			strImageUrl = myPath.getAbsolutePath();		    			
    		}
    		if (strImageUrl != null) {
    			strImageUrl = uniqueFileUrl(strImageUrl, filename, suffix);
    		}
    		Uri returnUri = null;
    		if (strImageUrl != null) {
    			returnUri = Uri.parse(strImageUrl); 
    			if (returnUri != null) {
    				myFile = new File(returnUri.getPath());
    			} else {
    				myFile = null;
    			}
    		} else {
    			myFile = null;
    		}
    		
    		if (myFile != null) {
    			try {
					// AssetManager.openFd throws for assets stored compressed in the package; that
					// IOException lands in the catch below like any copy error.
					AssetFileDescriptor afd = this.getResources().getAssets().openFd(assetPath);
					copyAsset(afd, myFile);
					// The scan broadcast asks the system to index the new file, which is what the
					// DATA lookup in setAsWallpaper hopes to find.
					sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, returnUri));
				} catch (IOException e) {
					e.printStackTrace();
					// A partial copy is deleted so a failed attempt leaves no truncated image in
					// the pictures folder.
					myFile.delete();
					return null;
				}
    		}
    		return returnUri;
    	}
    	return null;
	}

    private static String uniqueFileUrl(String strDirectoryUrl, String strFilename, String strSuffix) {
        String uniqueName = strFilename+strSuffix;
        File myPathFile = new File(strDirectoryUrl, uniqueName);
        int fileUniqueCounter = 0;
        while (myPathFile.exists()) {
        	fileUniqueCounter++;
        	uniqueName = strFilename+fileUniqueCounter+strSuffix;
        	myPathFile = new File(strDirectoryUrl, uniqueName);
        }
        String myFileName= "file://"+strDirectoryUrl+File.separator+uniqueName;
        return myFileName;
    }

    /**
     * Copies in 8192-byte chunks. Errors are rethrown, so buildImageUri skips the scan broadcast
     * and returns null when the copy fails.
     */
    private static void copyAsset(AssetFileDescriptor src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output flushes its last bytes, and an IOException there is
            // rethrown, so a failed flush also counts as a failed copy.
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException e) {
            	e.printStackTrace();
                throw e;
            }
        }
    }

	/**
	 * Maps a position to the full-size asset under the gallery folder: the entry "a.jpg" becomes
	 * "Gallery65773/gallery_494477_499341_65773/a.jpg". The index must lie inside the photo_files
	 * array, whose order has to match the thumbnail array the adapter uses.
	 */
	private String getPhotoPath(int index) {
		String photo;
		String[] photoFiles = this.getResources().getStringArray(R.array.Gallery65773_photo_files);
		if (!"".equals(photoFiles[index])) {
			photo = "Gallery65773/gallery_494477_499341_65773" + "/" + photoFiles[index];
		} else {
			photo = "";
		}
		return photo;
	}

	private void setAsWallpaper(int index) {
		if (!canSetWallpaper) {
    		return;
    	}

		// The direct setStream branch runs only below GINGERBREAD when
		// WallpaperSupport.isSupported() is false; every other case goes through the copy and
		// chooser path.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.isSupported()) {
			// Set the wallpaper directly through WallpaperManager.setStream().
			String photoPath = getPhotoPath(index);
			if (photoPath != "") {
				try {
					// The flag is set before setStream so the wallpaper-changed broadcast shows
					// the success toast, and it is cleared on failure so a later unrelated change
					// shows none.
					wallpaperSetPending = true;
					InputStream stream = this.getResources().getAssets().open(photoPath);
					try {
						WallpaperManager.getInstance(this).setStream(stream);
					} finally {
						stream.close();
					}
				} catch (IOException e) {
					wallpaperSetPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, 
							Toast.LENGTH_LONG).show();
				}
			}
		} else {
			if (canSetWallpaper) {
				// Declare internal variables.
				String originalPhotoPath = getPhotoPath(index);
				if (originalPhotoPath != "") {
					// canSetWallpaper is true at this point, so the copy is always named
					// "wallpaper" plus an optional counter.
					Uri imageUri = buildImageUri(index, canSetWallpaper);
					if (imageUri == null) {
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
						return;
					}
					// Start with the hypothesis that it was already saved to the media store...

					File imagePathFile = new File(imageUri.getPath());
		        	String imagePath = imagePathFile.getAbsolutePath();
					ContentResolver cr = this.getContentResolver();
					// Looks up the copy by file path in the DATA column; if the scan has already
					// indexed it, its existing row id is reused instead of inserting a second row.
					Cursor cursor = cr.query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 
							new String[] { MediaStore.Images.Media._ID },
							MediaStore.Images.Media.DATA + "=? ",
							new String[] { imagePath }, null);

					Uri mediaStoreUri = null;
					if (cursor != null && cursor.moveToFirst()) {
						int imageId = cursor.getInt(cursor
								.getColumnIndex(MediaStore.MediaColumns._ID));
						mediaStoreUri = Uri.withAppendedPath(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								String.valueOf(imageId));
					} else if (imagePathFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, imagePath);
						mediaStoreUri = cr.insert(
								MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
								values);
					}
					if (cursor != null) {
						cursor.close();
					}
					// Without a media store uri the method ends here with no chooser and no
					// message.
					if (mediaStoreUri != null) {
						// ACTION_ATTACH_DATA with an image type lists apps that accept an attached
						// image; the URI grants let the chosen app open the media store row.
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA); 
						intent.setDataAndType(mediaStoreUri, "image/*");  
						intent.putExtra("mimeType", "image/*");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						String title = getString(R.string.set_as_chooser_title);
						Intent chooserIntent = Intent.createChooser(intent, title);
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(chooserIntent);
							return;
						} catch(ActivityNotFoundException e) {
							// Set as wallpaper if this fails...
							if (WallpaperSupport.hasFallback()) {
								WallpaperSupport.applyFallback(this);
								return;
							} else {
								try {
									if (originalPhotoPath != "") {
										try {
											wallpaperSetPending = true;
											InputStream stream = this.getResources().getAssets().open(originalPhotoPath);
											try {
												WallpaperManager.getInstance(this).setStream(stream);
											} finally {
												stream.close();
											}
										} catch (IOException ex) {
											wallpaperSetPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, 
													Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException err) {
								}
							}
						}
					}
				} 
			}
		}
	}
	
	@Override
	protected final boolean shouldShowAds() {
		// Banner ads are off for this screen, while interstitials follow the shared adPolicy.
		return false;
	}

	@Override
	protected final boolean shouldShowInterstitial() {
		return adPolicy.isEnabled(this, "none");
	}

	@Override
	protected final void setLayout() {
        setContentView(R.layout.photo_index_main);
	}

	@Override
	public final String[] getActivityClasses() {
        return this.getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	public final void loadAds() {
        super.loadAds();
        // Loads the banner into the contentAdLayout view after the superclass step; onCreate also
        // loads it when the activity is created.
        AdBannerLoader.load(this, findViewById(R.id.contentAdLayout));
	}

	@Override
	protected final String getActivityTitle() {
		return this.getString(R.string.Gallery65773_activity_title);
	}

	@Override
	protected final String getScreenName() {
		return "Photo Index";
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The item id carries the adapter position set in onCreateContextMenu. It is
        // RecyclerView.NO_POSITION when the holder had no position, and then no photo is acted on.
        if (itemId != RecyclerView.NO_POSITION) {
            // Group ids match onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is
            // consumed with no action, and any other group goes to the superclass.
            switch (item.getGroupId()) {
                case 1:
			    	// Set As - Wallpaper...
                	if (canSetWallpaper) {
                		requestCode = 2;
	                    // The position is kept in a field because a permission request returns
	                    // later, through onRequestPermissionsResult, and not to this call.
	                    pendingPosition = itemId;
	                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
	                        // The rationale dialog appears when the system reports that an
	                        // explanation should be shown; otherwise the permission is requested
	                        // at once with the same code.
	                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	                            String strMessage = getString(R.string.file_save_permission_request);
	                            DialogInterface.OnClickListener rationaleCallback = new DialogInterface.OnClickListener() {
	                                @Override
	                                public final void onClick(DialogInterface dialog, int which) {
	                                    switch (which) {
	                                        // Only the positive button asks for the permission again.
	                                        case DialogInterface.BUTTON_POSITIVE:
	                                            ActivityCompat.requestPermissions(Gallery65773.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery65773.this.requestCode);
	                                            return;
	                                        default:
	                                            return;
	                                    }
	                                }
	                            };
	                            new AlertDialog.Builder(this).setMessage(strMessage).setPositiveButton(android.R.string.ok, rationaleCallback).setNegativeButton(android.R.string.cancel, rationaleCallback).create().show();
	                            return true;
	                        } else {
	                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
	                            return true;
	                        }
	                    } else {
	                        setAsWallpaper(pendingPosition);
	                        return true;
	                    }
                	}
                    // Reached only when canSetWallpaper is false; the item is then still reported
                    // as handled at the end.
                    break;
                case 2:
                    return true;
                case 3:
                	// Share
                	if (canShare) {
						Intent intent = null;
						if (canShare) {
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("image/jpeg");
							// Sharing uses the full-size photo path, appended to the provider
							// authority, for example
							// ".../FileAssetProvider/Gallery65773/gallery_494477_499341_65773/a.jpg".
							// The MIME type stays image/jpeg whatever the extension.
							String photoPath = this.getPhotoPath(itemId);
							if (photoPath != "") {
								Uri fileUri = Uri.parse("content://com.velvilia.sempaknaga.provider.FileAssetProvider/" + photoPath);
								intent.putExtra(Intent.EXTRA_STREAM, fileUri);
						        String title = this.getString(R.string.share_using);
						        intent = Intent.createChooser(intent, title);
							} else {
								intent = null;
							}
						}
						if (intent != null) {
							this.startActivity(intent);
							return true;
						}
                	}
            	    return true;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter wallpaperChangeFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with the unregister call in onDestroy, so each created activity registers the
		// receiver once.
		this.registerReceiver(wallpaperChangeReceiver, wallpaperChangeFilter);

        // Initialize settings...
		if (sourceId == -1) {
			sourceId = SettingsReader.readSourceId(this);
		}
		setupActivity();
        
		////////////////////////////////////////////////////////////////////////////////////////////
		// Set up View Helpers
        recycler = findViewById(R.id.recycler);
        // Setup View Layout
        if (recycler != null) {
	        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
	        // The cell starts at a third of the shorter side, and the column count is rounded up.
	        // On 1080x1920 this gives min(360, 640) = 360 and 1080/360 = 3 columns of 360. On
	        // 1000x1600 it gives 333, then 1000/333 = 3 but 3.003 > 3, so 4 columns, and the width
	        // becomes 1000/4 = 250.
	        columnWidth = Math.min(display.getWidth()/3, display.getHeight()/3);
	        columnCount = display.getWidth() / columnWidth;
	        if (columnCount < (double)display.getWidth() / columnWidth) {
	        	columnCount++;
	        }
	        columnWidth = display.getWidth() / columnCount;
	        
	        // Item sizes come from columnWidth and do not depend on adapter contents, which lets
	        // the RecyclerView skip relayout when the data changes.
	        recycler.setHasFixedSize(true);
	
	        // set layout manager
	        switch (layoutType){
	            case 0:
	                layoutManager = new LinearLayoutManager(this);
	                break;
	            case 1:
	    	        layoutManager = new GridLayoutManager(this, columnCount);
	                break;
	            default:
	                layoutManager = new LinearLayoutManager(this);
	        }
	        recycler.setLayoutManager(layoutManager);
	        
	        // create photo adapter
	        adapter = new PhotoAdapter(this, columnWidth, this);
	
	        // set item decoration
	        if (layoutType == 1) {
	            // The spacing decoration is added only for the grid layout, matching the
	            // layoutType switch above.
	            recycler.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
	        }
	
	        // set adapter
	        recycler.setAdapter(adapter);
        }
        ////////////////////////////////////////////////////////////////////////////////////////////

		/**
		 * Load the banner ad.
		 */
        AdBannerLoader.load(this, findViewById(R.id.contentAdLayout));
        
	}

	/**
	 * Written before a permission request and read in onRequestPermissionsResult to continue with
	 * the same photo.
	 */
	private int pendingPosition;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that is not registered
		// would throw IllegalArgumentException.
		this.unregisterReceiver(wallpaperChangeReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2, the wallpaper write-permission request, is handled here; every other code
        // goes to the superclass.
        switch (requestCode) {
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
            case 2:
                // An empty result means the request was cancelled, and nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(this.pendingPosition);
                    return;
                } else {
                    return;
                }
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Supplies one square thumbnail per entry in the index array. It reaches the activity only
	 * through the PhotoClickListener passed in and the outer static flags.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {

	    public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements 
	    		View.OnClickListener, View.OnCreateContextMenuListener {
	    	
	    	private PhotoClickListener clickListener;
	    	ImageView thumbnail = null;

	        public PhotoViewHolder(View itemView, int photoSize, PhotoClickListener clickListener) {
	            super(itemView);
	            // Store the click listener...
	            this.clickListener = clickListener;
	            
	            // Set this to listen for clicks...
	            itemView.setOnClickListener(this);
				// The long-press menu is attached only when at least one of its two actions is
				// enabled.
				if (canSetWallpaper || canShare) {
	            	itemView.setOnCreateContextMenuListener(this);
				}

				// Get this item's thumbnail View reference
				thumbnail = itemView.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Forces every thumbnail to a square of photoSize pixels, the cell width
					// computed in onCreate.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(photoSize, photoSize));
				}
	        }

			@Override
			public final void onClick(View view) {
				if (this.clickListener != null) {
					// The adapter position is passed on as is, and it is RecyclerView.NO_POSITION
					// when the holder is not currently bound.
					int position = this.getAdapterPosition();
					this.clickListener.openPhotoDetail(position);
				}
			}
	    	
			@Override
			public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
				int position = this.getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (canSetWallpaper) {
					// The adapter position goes in as the item id and the action as the group id;
					// onContextItemSelected reads both back.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (canShare) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}

	    } // END CLASS PHOTOVIEWHOLDER
	    
        private int columnWidth;
        Resources resources;
 
        String[] photoFiles;

        /**
         * Thumbnails come from this index array, while the actions load full-size files from the
         * photo_files array at the same position.
         */
        int indexArrayId = R.array.Gallery65773_photo_index_files;
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        private PhotoClickListener clickListener;
        
        public PhotoAdapter(Context context, int photoSize, PhotoClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            // ImageCache.getInstance gives the cache that every adapter created with this context
            // shares.
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(indexArrayId);
            this.columnWidth = photoSize;
            this.clickListener = clickListener;
        }
 
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(
            		parent.getContext()).inflate(
            				R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(root, columnWidth, this.clickListener);
        }
 
        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        	PhotoViewHolder pvh = (PhotoViewHolder)holder;
			if (pvh != null) {
				if (pvh.thumbnail != null) {
					// The tag records the path this view expects. On a cache hit the image is
					// shown at once and the tag is cleared; on a miss the task is handed to the
					// cache and the tag stays set.
					String photoPath = "Gallery65773/gallery_494477_499341_65773" + "/" + photoFiles[position];
					ImageLoadTask task = new ImageLoadTask(pvh.thumbnail, photoPath);
					pvh.thumbnail.setTag(photoPath);
					BitmapDrawable cachedImage = imageCache.get(photoPath, task);
					if (cachedImage != null) {
						pvh.thumbnail.setImageDrawable(cachedImage);
						pvh.thumbnail.setTag(null);
					}
				}
			}
        }
 
        @Override
        public final int getItemCount() {
            // The item count follows the thumbnail index array, so the photo_files array needs at
            // least as many entries.
            return photoFiles.length;
        }
    } // END CLASS PHOTOADAPTER

    /**
     * An inner class, so it can read and clear the activity's wallpaperSetPending flag.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Only a change that follows a direct setStream call shows the toast, and only once,
			// because the flag is cleared here.
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
    }

	@Override
	public final void openPhotoDetail(int position) {

        // Determine the Activity to launch...
        Class<?> clazz = null;
        try {
            // The detail activity is looked up by name at run time; if the class is absent, the
            // tap does nothing.
            clazz = Class.forName("com.velvilia.sempaknaga.Gallery65773_Content");
        } catch (ClassNotFoundException e1) {
            return;
        }
        Intent intent = new Intent(this, clazz);	// Create the Intent...

        // Pass the selected position to the Activity
        // CLEAR_TOP reuses an existing detail screen on the back stack instead of stacking
        // another.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The detail screen receives the tapped adapter position under the key "index_position".
        intent.putExtra("index_position", position);
        IntentLauncher.start(this, intent);

	}
}

/*
 * Runs face or ear detection on camera bitmaps and decides whether a detection is good enough to
 * accept. One shared instance from getInstance holds two ScanState objects. loadModel fills one of
 * them with a detector, the width and height values and the reference landmark points read from a
 * raw config resource, then marks it enabled. detectObject crops, scales and flips a frame, finds
 * bounding boxes, maps them back to the original bitmap and attaches landmarks to the widest box.
 * checkDetection then grades that box by size, placement and a stable-frame counter, while
 * drawModel and drawReference render landmarks through the DrawingConfig resolvers.
 */
package app.detection;

import app.ui.callbacks.BackgroundTask;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import app.image.MessageFormatter;
import app.sdk.StringUtils;
import app.util2.MiscUtils;
import app.detection.DetectionData;
import com.fennolor.apps.earrecognizer.dlib.EarDet;
import com.fennolor.apps.earrecognizer.dlib.FaceDet;
import com.fennolor.apps.earrecognizer.dlib.VisionDetRet;
import com.fennolor.apps.superxfiplayer.utils.Common;
import logging.Logger;
import app.util.ActionResolver;
import parsing.MatrixParser;
import app.bitmap.BitmapUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class RecognizerManager {
   /**
    * Read by checkDetection to choose the larger front-camera width limits. scaleLength and
    * scaleSize also read it to multiply sizes by 1.5.
    */
   public static boolean highResolution = false;
   public static RecognizerManager instance = null;
   /**
    * checkDetection treats 1 as the front camera. isFlipped treats 0 as the other camera.
    */
   public int cameraFacing;
   public ScanState earRecognizer;
   /**
    * Landmarks for drawModel. On its first call, detectObject sets this to a clone of the
    * reference points, and setLandmarkPoints later copies into that same array.
    */
   public float[] landmarkPoints;
   public final HashSet listeners = new HashSet();
   public int offsetX;
   public int offsetY;
   /**
    * Counts accepted frames in a row. checkDetection raises or resets it according to the state
    * that ActionResolver gives back.
    */
   public int stableFrames = 0;
   /**
    * Stays -1 until it is set. 0 and 3 are the ear types, RightEar and LeftEar; 1 and 2 are the
    * face types.
    */
   public int type = -1;
   public int width;
   public boolean initialized;
   /**
    * The resolver sequence step that drawModel draws next. -1 keeps drawModel on a single call
    * with no stepping.
    */
   public int drawIndex = 0;
   public boolean drawFinished = false;
   public final ScanState faceRecognizer = new ScanState();

   /**
    * Starts a BackgroundTask and registers a PresenterHolder as a listener. A duplicate holder is
    * only logged, not added twice. initialized is false here, so the next detectObject call copies
    * the reference points into landmarkPoints.
    */
   public RecognizerManager() {
      (new BackgroundTask(3, this)).execute(new Integer[]{1});
      PresenterHolder holder = new PresenterHolder(this);
      synchronized(this.listeners) {
         if (!this.listeners.contains(holder)) {
            this.listeners.add(holder);
         } else {
            Logger.warn("RecognizerManager", "registerListener> client is already registered before.");
         }
      }

      this.initialized = false;
   }

   /**
    * Status codes are documented on the local below. Example: ear type 0 on the rear camera allows
    * widths from 150 to 250. A box 200 wide inside targetRect needs 5 stable frames, so with
    * stableFrames at 3 it returns 5. The counter is then updated from the resolved state: state 4
    * increments it; states 1, 2, 3, 5 and 7 reset it to 0; any other state leaves it unchanged.
    */
   public final int checkDetection(VisionDetRet detection, Rect targetRect, int imageWidth, int imageHeight) {
      int cameraFacing = this.cameraFacing;
      int type = this.type;
      // 1: ok, 2: too small, 3: too large, 4: outside the target rect, 5: not stable yet, 8: no valid detection
      int status = 8;
      // A null box, or one that reaches past any image edge, keeps status 8.
      if (detection != null && detection.getLeft() >= 0 && detection.getTop() >= 0 && detection.getRight() <= imageWidth && detection.getBottom() <= imageHeight) {
         boolean frontFacing;
         if (cameraFacing == 1) {
            frontFacing = true;
         } else {
            frontFacing = false;
         }

         boolean highRes = highResolution;
         float minWidth;
         // Face types need larger boxes. For example, a front-camera face in high resolution must
         // be 550 to 800 pixels wide.
         if (type != 0 && type != 3) {
            minWidth = !frontFacing ? 200 : highRes ? 550 : 300;
         } else {
            minWidth = !frontFacing ? 150 : highRes ? 75 : 100;
         }

         float maxWidth = getSizeLimit(type, highRes, frontFacing);
         float detectionWidth = detection.getRight() - detection.getLeft();
         if (detectionWidth < minWidth) {
            status = 2;
         } else if (detectionWidth > maxWidth) {
            status = 3;
         } else if (targetRect != null && !targetRect.contains(new Rect(detection.getLeft(), detection.getTop(), detection.getRight(), detection.getBottom()))) {
            status = 4;
         } else {
            // Number of consecutive stable frames needed before the detection is accepted
            int requiredFrames;
            if (type == 1 || type == 2) {
               requiredFrames = frontFacing ? 10 : 5;
            } else if (type == 0 || type == 3) {
               requiredFrames = frontFacing ? 0 : 5;
            } else {
               requiredFrames = 0;
            }

            if (this.stableFrames < requiredFrames) {
               status = 5;
            } else {
               status = 1;
            }
         }
      }

      int state = ActionResolver.resolve(status);
      if (state != 1 && state != 2 && state != 3) {
         if (state == 4) {
            ++this.stableFrames;
            return status;
         }

         if (state != 5 && state != 7) {
            return status;
         }
      }

      this.stableFrames = 0;
      return status;
   }

   /**
    * Returns the widest box, measured as right minus left. Because the comparison is strict, the
    * first of several boxes with equal width wins. An empty list, or a list whose widths are all
    * zero or less, gives null.
    */
   public static VisionDetRet findLargestDetection(List detections) {
      VisionDetRet largest = null;
      int maxWidth = 0;
      for (VisionDetRet detection : (List<VisionDetRet>) detections) {
         int left = detection.getLeft();
         int detectionWidth = detection.getRight() - left;
         if (detectionWidth > maxWidth) {
            largest = detection;
            maxWidth = detectionWidth;
         }
      }

      return largest;
   }

   /**
    * Centres a box of the target size in the bitmap. Example: bitmap 720x1280 with target 400x600
    * gives centre (360,640) and Rect(160,340,560,940). Halving uses integer division, so an odd
    * target width of 401 yields a box 400 wide. A target that is not positive or larger than the
    * bitmap falls back to the whole bitmap. A bitmap size that is not positive returns null.
    */
   public static Rect getTargetRect(int bitmapWidth, int bitmapHeight, int targetWidth, int targetHeight) {
      if (bitmapWidth > 0 && bitmapHeight > 0) {
         if (targetWidth <= 0 || targetHeight <= 0 || targetWidth > bitmapWidth || targetHeight > bitmapHeight) {
            Logger.warn("RecognizerManager", "getTargetRectCoordinate> targetRect size out of bitmap size");
            return new Rect(0, 0, bitmapWidth, bitmapHeight);
         } else {
            int centerX = bitmapWidth / 2;
            int centerY = bitmapHeight / 2;
            int halfWidth = targetWidth / 2;
            int halfHeight = targetHeight / 2;
            return new Rect(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
         }
      } else {
         Logger.warn("RecognizerManager", "getTargetRectCoordinate> bitmap size error");
         return null;
      }
   }

   /**
    * Upper width limit used by checkDetection. The front camera allows 800 in high resolution and
    * 600 otherwise, for both families. The other camera allows 400 for face types and 250 for ear
    * types.
    */
   public static int getSizeLimit(int type, boolean highRes, boolean frontFacing) {
      if (type != 0 && type != 3) {
         if (frontFacing) {
            return highRes ? 800 : 600;
         } else {
            return 400;
         }
      } else if (frontFacing) {
         return highRes ? 800 : 600;
      } else {
         return 250;
      }
   }

   /**
    * Creates the instance on the first call and returns that same object afterwards.
    */
   public static RecognizerManager getInstance() {
      if (instance == null) {
         instance = new RecognizerManager();
      }

      return instance;
   }

   /**
    * With cameraFacing 0, only type 3 counts as flipped. With any other facing, types 0, 1 and 2
    * count as flipped. detectObject always passes 1, so it flips types 0, 1 and 2 but not type 3.
    */
   public static boolean isFlipped(int cameraFacing, int type) {
      boolean flipped = true;
      if (cameraFacing == 0) {
         if (type != 3) {
            flipped = false;
         }
      } else if (type != 1 && type != 2 && type != 0) {
         flipped = false;
      }

      return flipped;
   }

   /**
    * Both centre tests and both width tests are strict. Example: centreX 360 with rangeX 100
    * accepts a box midpoint of 459 but rejects 460. Midpoints come from integer division, so they
    * are truncated before the comparison.
    */
   public static boolean isInTargetRect(VisionDetRet detection, float centerX, float centerY, float rangeX, float rangeY, float minWidth, float maxWidth) {
      if (detection == null) {
         return false;
      } else {
         int right = detection.getRight();
         int midX = (detection.getLeft() + right) / 2;
         int bottom = detection.getBottom();
         int midY = (detection.getTop() + bottom) / 2;
         float x = midX;
         boolean xInRange = x > centerX - rangeX && x < centerX + rangeX;
         float y = midY;
         boolean yInRange = y > centerY - rangeY && y < centerY + rangeY;
         float detectionWidth = (float)(detection.getRight() - detection.getLeft());
         return xInRange & yInRange & (detectionWidth > minWidth && detectionWidth < maxWidth);
      }
   }

   /**
    * Reads assets/recognizer/<fileName> fully in 1024-byte chunks and returns the bytes. Returns
    * null if any IOException occurs.
    */
   public static byte[] readAssetFile(String fileName) {
      Logger.debug("RecognizerManager", "readAssetFile> fileName: " + fileName);
      Context context = Common.appContext;
      String path = StringUtils.join(new StringBuilder("recognizer"), File.separator, fileName);
      try {
         InputStream input = context.getAssets().open(path);
         ByteArrayOutputStream output = new ByteArrayOutputStream();
         byte[] buffer = new byte[1024];

         while(true) {
            int read = input.read(buffer);
            if (read == -1) {
               break;
            }

            output.write(buffer, 0, read);
         }

         input.close();
         output.close();
         return output.toByteArray();
      } catch (IOException e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Example in high resolution: 100 becomes 150, and 33 becomes 49 because the cast truncates.
    */
   public static int scaleLength(int length) {
      return highResolution ? (int)(length * 1.5) : length;
   }

   public static int scaleSize(int size) {
      return highResolution ? (int)(size * 1.5) : size;
   }

   /**
    * Returns null when there are no points or custom drawing is off. Otherwise it draws
    * landmarkPoints with the face or ear resolver for the current drawIndex. Each call advances
    * drawIndex by one until it reaches numOfSequence - 1, then sets drawFinished and keeps
    * redrawing that last step.
    */
   public final Bitmap drawModel(int mode, Bitmap bitmap) {
      Logger.debug("RecognizerManager", "drawModel>");
      // landmarkPoints must already be set, which detectObject does on its first call.
      if (this.landmarkPoints.length == 0) {
         Logger.warn("RecognizerManager", "There are no points to draw");
         return null;
      } else {
         if (DrawingConfig.getInstance().customDrawing) {
            Logger.debug("RecognizerManager", "use custom drawing");
            LandmarkPointResolver resolver;
            if (this.isFaceType()) {
               resolver = (LandmarkPointResolver)DrawingConfig.getInstance().faceResolver;
            } else {
               resolver = (LandmarkPointResolver)DrawingConfig.getInstance().earResolver;
            }

            Bitmap result = MiscUtils.drawRecognizerSegments(bitmap, this.landmarkPoints, resolver, mode, this.drawIndex);
            int index = this.drawIndex;
            if (index != -1) {
               if (index < resolver.numOfSequence - 1) {
                  this.drawIndex = index + 1;
                  return result;
               }

               this.drawFinished = true;
            }

            return result;
         }

         return null;
      }
   }

   /**
    * Draws the reference landmarks of the current type's ScanState. It does nothing when that
    * state is not enabled, the bitmap is null or custom drawing is off. The overlay is placed at
    * offsetX, offsetY, and only when the resolver's drawRef flag is set.
    */
   public final void drawReference(Bitmap bitmap) {
      Logger.debug("RecognizerManager", "drawReference>");
      ScanState recognizer = this.getRecognizerByType(this.type);
      if (recognizer.enabled && bitmap != null && DrawingConfig.getInstance().customDrawing) {
         LandmarkPointResolver resolver;
         if (this.isFaceType()) {
            resolver = (LandmarkPointResolver)DrawingConfig.getInstance().faceResolver;
         } else {
            resolver = (LandmarkPointResolver)DrawingConfig.getInstance().earResolver;
         }

         DetectionData params = recognizer.params;
         float[] points = (float[])params.points;
         // When the view is flipped, the points are cloned so the stored reference stays
         // unchanged. Each x is then mirrored as width - offsetX - x; for example width 720,
         // offsetX 60 and x 100 give 560.
         if (isFlipped(this.cameraFacing, this.type)) {
            points = ((float[])params.points).clone();
            int offsetX = this.offsetX;
            int width = this.width;

            // Points are stored as x,y pairs, so only the even indexes, which hold x, are changed.
            for(int i = 0; i < points.length / 2; ++i) {
               int index = i * 2;
               points[index] = width - offsetX - points[index];
            }
         }

         Bitmap overlay = MiscUtils.drawRecognizerSegments(bitmap, points, resolver, 0, -1);
         if (resolver.drawRef) {
            BitmapUtils.drawOverlay(bitmap, overlay, this.offsetX, this.offsetY);
         }
      }

   }

   /**
    * Types 1 and 2 yield the face state, and every other type, including unknown ones, yields the
    * ear state.
    */
   public final ScanState getRecognizerByType(int type) {
      Logger.debug("RecognizerManager", MessageFormatter.format(type, "getRecognizerByType> type: "));
      if (type == 1) {
         return this.faceRecognizer;
      } else if (type == 2) {
         return this.faceRecognizer;
      } else {
         return this.earRecognizer;
      }
   }

   /**
    * Face types 1 and 2 build a FaceDet from a single landmark model. Every other type builds an
    * EarDet from a detector model plus a landmark model, and each family reads its own raw config.
    * The config pass stores the width: value in gainLevel and the height: value in balanceLevel. A
    * second pass reads the reference matrix into params.points.
    */
   public final void loadModel(int type) {
      ScanState recognizer = this.getRecognizerByType(type);
      byte[] landmarkModelData = readAssetFile(type != 1 && type != 2 ? "sxfiihme.bin" : "sxfiihmf.bin");
      Logger.debug("RecognizerManager", "landmarkModelData size: " + landmarkModelData.length);
      Resources resources = Common.appContext.getResources();
      InputStream configStream;
      if (type != 1 && type != 2) {
         configStream = resources.openRawResource(2131820559);
         byte[] detectorModelData = readAssetFile("sxfiihmd.bin");
         Logger.debug("RecognizerManager", "detectorModelData size: " + detectorModelData.length);
         recognizer.params.earDetector = new EarDet(detectorModelData, landmarkModelData);
      } else {
         configStream = resources.openRawResource(2131820560);
         recognizer.params.faceDetector = new FaceDet(landmarkModelData);
      }

      DetectionData params = recognizer.params;
      BufferedReader reader = new BufferedReader(new InputStreamReader(configStream));
      try {
         String line = reader.readLine();
         // Finds the "recognizer:" section, then its width and height values
         search: do {
            if (line.contains("recognizer:")) {
               String widthLine = reader.readLine();
               do {
                  if (widthLine.contains("width:")) {
                     recognizer.gainLevel = Integer.parseInt(widthLine.substring(widthLine.indexOf(":") + 1).trim());
                     String heightLine = reader.readLine();
                     do {
                        if (heightLine.contains("height:")) {
                           recognizer.balanceLevel = Integer.parseInt(heightLine.substring(heightLine.indexOf(":") + 1).trim());
                           // Leaves the outer loop as well, so the scan stops at the first height
                           // value found after the width line.
                           break search;
                        }

                        heightLine = reader.readLine();
                     } while(heightLine != null);

                     Log.e("Parser", "parseRecognizerConfig> Unable to find window height value.");
                     break search;
                  }

                  widthLine = reader.readLine();
               } while(widthLine != null);

               Log.e("Parser", "parseRecognizerConfig> Unable to find window width value.");
               break;
            }

            line = reader.readLine();
         } while(line != null);
      } catch (IOException e) {
         Log.e("Parser", "IOException caught!");
         e.printStackTrace();
      }

      // Continues on the same reader from where the first pass stopped, looking for the matrix
      // header. MatrixParser then reads the matrix from the following lines. The finally block
      // closes the reader whatever happens.
      try {
         String line = reader.readLine();

         while(!line.contains("reference" + ": !!opencv-matrix")) {
            line = reader.readLine();
            if (line == null) {
               break;
            }
         }

         params.points = MatrixParser.parse(reader);
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         try {
            reader.close();
         } catch (IOException e) {
            e.printStackTrace();
         }
      }

      // Set last. drawReference checks this flag before it uses the points.
      recognizer.enabled = true;
   }

   public final boolean isFaceType() {
      int type = this.type;
      return type == 1 || type == 2;
   }

   /**
    * Copies into the existing array in place and returns that same array. A shorter input leaves
    * the tail entries unchanged. A longer input is logged and ignored.
    */
   public final float[] setLandmarkPoints(float[] points) {
      int size = points.length;
      Logger.debug("RecognizerManager", MessageFormatter.format(size, "setLandmarkPoints> size: "));
      float[] current = this.landmarkPoints;
      if (current.length >= size) {
         System.arraycopy(points, 0, current, 0, size);
      } else {
         Logger.warn("RecognizerManager", "setLandmarkPoints> fail to set pts as input points size is more than this points size");
      }

      return this.landmarkPoints;
   }

   /**
    * Returns the widest detection in the coordinates of the full bitmap, or null when the bitmap
    * is null, no detector exists for the type, or nothing is found. Only that widest box is given
    * landmarks, computed on the full bitmap.
    */
   public final VisionDetRet detectObject(Bitmap bitmap, int type, Rect targetRect, int targetWidth) {
      Bitmap input = bitmap;
      Logger.debug("RecognizerManager", "scanFrontCameraObject>");
      if (bitmap == null) {
         Logger.warn("RecognizerManager", "scanFrontCameraObject> bitmap is null");
         return null;
      }

      ScanState recognizer = this.getRecognizerByType(type);
      BoxAndLandmarkDetector detector;
      // Types 0 and 3 use the EarDet and types 1 and 2 use the FaceDet. Any other type leaves the
      // detector null, which returns early.
      if (type != 0) {
         if (type == 1 || type == 2) {
            detector = (FaceDet)recognizer.params.faceDetector;
         } else if (type != 3) {
            detector = null;
         } else {
            detector = (EarDet)recognizer.params.earDetector;
         }
      } else {
         detector = (EarDet)recognizer.params.earDetector;
      }

      if (detector == null) {
         Logger.warn("RecognizerManager", "scanFrontCameraObject> detector init failed");
         return null;
      }

      float[] referencePoints = (float[])recognizer.params.points;
      if (!this.initialized && referencePoints != null) {
         this.landmarkPoints = (float[])referencePoints.clone();
         this.initialized = true;
      }

      // Crops to targetRect, then scales to targetWidth while keeping the aspect ratio. Example: a
      // 400x600 crop with targetWidth 200 gives ratio 2 and a 200x300 input.
      if (type == 0 || type == 1 || type == 2 || type == 3) {
         if (targetRect != null) {
            input = Bitmap.createBitmap(bitmap, targetRect.left, targetRect.top, targetRect.width(), targetRect.height());
         }

         if (targetWidth > 0) {
            float ratio = (float)input.getWidth() / targetWidth;
            input = Bitmap.createScaledBitmap(input, targetWidth, (int)(input.getHeight() / ratio), false);
         }

         if (isFlipped(1, type)) {
            Logger.debug("RecognizerManager", "Face flipped for detection");
            input = BitmapUtils.flipHorizontal(input);
         }
      }

      System.currentTimeMillis();
      List detections = detector.detectBoundingBoxOnly(input);
      System.currentTimeMillis();
      if (detections != null && detections.size() != 0) {
         int imageWidth = bitmap.getWidth();
         int imageHeight = bitmap.getHeight();
         boolean inBounds;
         boundsCheck: {
            if (type == 0 || type == 1 || type == 2 || type == 3) {
               // Maps the detections back to the coordinates of the original bitmap
               float scale = targetWidth > 0 ? (targetRect != null ? (float)targetRect.width() : imageWidth) / targetWidth : 1f;
               for (VisionDetRet detection : (List<VisionDetRet>) detections) {
                  detection.updateRect((int)(detection.getLeft() * scale), (int)(detection.getTop() * scale), (int)(detection.getRight() * scale), (int)(detection.getBottom() * scale));

                  for(int i = 0; i < detection.getLandmarks().size(); ++i) {
                     int x = (int)(((Point)detection.getLandmarks().get(i)).x * scale);
                     int y = (int)(((Point)detection.getLandmarks().get(i)).y * scale);
                     ((Point)detection.getLandmarks().get(i)).x = x;
                     ((Point)detection.getLandmarks().get(i)).y = y;
                  }
               }

               if (targetRect != null) {
                  for (VisionDetRet detection : (List<VisionDetRet>) detections) {
                     detection.updateRect(detection.getLeft() + targetRect.left, detection.getTop() + targetRect.top, detection.getRight() + targetRect.left, detection.getBottom() + targetRect.top);

                     for(int i = 0; i < detection.getLandmarks().size(); ++i) {
                        int x = ((Point)detection.getLandmarks().get(i)).x + targetRect.left;
                        int y = ((Point)detection.getLandmarks().get(i)).y + targetRect.top;
                        ((Point)detection.getLandmarks().get(i)).x = x;
                        ((Point)detection.getLandmarks().get(i)).y = y;
                     }
                  }
               }

               // If any box lies outside the original bitmap, inBounds becomes false. This skips
               // the flip-back and the landmark step, but the widest box is still returned.
               for (VisionDetRet detection : (List<VisionDetRet>) detections) {
                  if (detection.getLeft() >= 0 && detection.getTop() >= 0 && detection.getRight() <= bitmap.getWidth() && detection.getBottom() <= imageHeight) {
                     continue;
                  }

                  inBounds = false;
                  break boundsCheck;
               }

               // Undoes the earlier horizontal flip. Boxes are mirrored across imageWidth, and
               // each landmark x becomes imageWidth - x.
               if (isFlipped(1, type)) {
                  for (VisionDetRet detection : (List<VisionDetRet>) detections) {
                     detection.flipBoxLeftRight(imageWidth);

                     for(int i = 0; i < detection.getLandmarks().size(); ++i) {
                        ((Point)detection.getLandmarks().get(i)).x = imageWidth - ((Point)detection.getLandmarks().get(i)).x;
                     }
                  }
               }
            }

            inBounds = true;
         }

         VisionDetRet largest = findLargestDetection(detections);
         if (inBounds && largest != null) {
            // The landmark detector takes the box as left, top, width, height.
            float[] box = new float[]{(float)largest.getLeft(), (float)largest.getTop(), (float)(largest.getRight() - largest.getLeft()), (float)(largest.getBottom() - largest.getTop())};
            System.currentTimeMillis();
            float[][] landmarkPointsOnly = detector.getLandmarkPointsOnly(bitmap, box);
            System.currentTimeMillis();
            if (landmarkPointsOnly != null) {
               ArrayList<Point> points = new ArrayList<>();

               // Each row supplies x and y, truncated to int, and the resulting list replaces the
               // box's landmarks.
               for (float[] coordinates : landmarkPointsOnly) {
                  Point point = new Point();
                  point.x = (int)coordinates[0];
                  point.y = (int)coordinates[1];
                  points.add(point);
               }

               largest.setLandmarks(points);
            }

            largest.getRight();
            largest.getLeft();
         }

         return largest;
      } else {
         return null;
      }
   }

   /**
    * Maps type to a label: 0 RightEar, 1 FrontalFace, 2 FrontalFaceWithHair, 3 LeftEar, and
    * anything else Unknown.
    */
   @Override
   public final String toString() {
      int type = this.type;
      if (type != 0) {
         if (type != 1) {
            if (type != 2) {
               return type != 3 ? "Unknown" : "LeftEar";
            } else {
               return "FrontalFaceWithHair";
            }
         } else {
            return "FrontalFace";
         }
      } else {
         return "RightEar";
      }
   }
}

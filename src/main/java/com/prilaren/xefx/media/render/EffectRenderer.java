/*
 * Builds one output frame per renderFrame call by passing a texture through a chain of optional GL
 * passes. Most passes draw into the next slot of a three-slot framebuffer ring and hand that
 * slot's texture to the next pass. The public setters change no GL state themselves: each posts a
 * task through postToRenderThread, which subclasses implement, so loads and releases run on the
 * same thread as the passes that read the fields. initPipeline must run before renderFrame,
 * because it creates the ring, the base shaders and the source texture. release tears all of this
 * down and sets released, which makes later blend-image loads return early. renderFrame runs the
 * base passes (background, mask filter, lookup, image or video overlay with blur, dispersion,
 * ripple, blend images), then renderPipeline, then shape or sticker animation and up to three view
 * layers, and finally draws at the unscaled size.
 */
package com.prilaren.xefx.media.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Size;
import android.view.Surface;
import android.view.View;

import com.alvivel.photo.EffectFactory;
import com.b.a.filter.AnimatedFilter;
import com.prilaren.utils.EncryptShaderUtil;
import com.prilaren.xefx.bean.BlendImage;
import com.prilaren.xefx.bean.Dispersion;
import com.prilaren.xefx.bean.PrismEffect;
import com.prilaren.xefx.bean.VideoEffect;
import com.prilaren.xefx.bean.WaterFlowBean;
import com.prilaren.xefx.media.decoder.VideoDecoder;
import com.prilaren.xefx.media.effect.EffectChain;
import com.prilaren.xefx.media.effect.EffectFilter;
import com.prilaren.xefx.media.effect.EffectRegistry;
import com.prilaren.xefx.media.effect.layer.base.Effect;
import com.prilaren.xefx.media.effect.layer.overlay.DazzlingOverlay;
import com.prilaren.xefx.media.gl.FrameBufferPool;
import com.prilaren.xefx.media.gl.FrameBufferWrapper;
import com.prilaren.xefx.media.geometry.GlUtil;
import com.prilaren.xefx.media.geometry.SurfaceSize;
import com.prilaren.xefx.media.shader.BlendShader;
import com.prilaren.xefx.media.shader.BlurRenderer;
import com.prilaren.xefx.media.shader.ImageShader;
import com.prilaren.xefx.media.shader.MaskFilter;
import com.prilaren.xefx.media.shader.MaskShader;
import com.prilaren.xefx.media.shader.OesRenderer;
import com.prilaren.xefx.media.shader.OverlayShader;
import com.prilaren.xefx.media.shader.PassShader;
import com.prilaren.xefx.media.shader.PrismShader;
import com.prilaren.xefx.media.shader.ShaderPool;
import com.prilaren.xefx.media.shader.ShapeShader;
import com.prilaren.xefx.media.shader.TextureFilter;
import com.prilaren.xefx.media.shader.TextureShader;
import com.prilaren.xefx.media.shader.dispersion.DispersionRenderer;
import com.prilaren.xefx.media.shader.dispersion.DispersionShaderCache;
import com.prilaren.xefx.media.shader.ripple.RippleRenderFilter;
import com.prilaren.xefx.util.AspectRatioUtils;
import com.prilaren.xefx.util.BitmapUtils;
import com.prilaren.xefx.util.TextureUtil;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class EffectRenderer {

    /**
     * Surface dimensions used to size the LUT effect, effect filter, prism chain, shapes, stickers
     * and loaded blend images; setters that need it return early while it is null.
     */
    protected SurfaceSize surfaceSize;
    /**
     * Slot of the ring that the latest pass rendered into; every pass reassigns it before drawing.
     */
    protected FrameBufferWrapper currentFbo;
    /**
     * Ring of framebuffers reused by the passes; a pass writes slot fboIndex % length and reads
     * earlier slots, so with three slots a pass can read at most two prior ring outputs before
     * they are overwritten.
     */
    protected FrameBufferWrapper[] fboPool;
    /**
     * Running pass counter; it is incremented once per ring pass and is never reset between
     * frames, so slot choice continues across frames.
     */
    protected int fboIndex = 0;
    /**
     * Frame time handed to the dispersion and ripple passes; nothing in this class assigns it.
     */
    protected volatile long timestamp;
    /**
     * Size set by setSize on the render thread; volatile because other methods read it when
     * building crop buffers and blur sizes.
     */
    protected volatile int viewWidth;
    protected volatile int viewHeight;

    /**
     * Scale applied to the frame size for all passes and undone before the final draw, e.g. 1080 x
     * 1920 at 0.5 renders passes at 540 x 960.
     */
    private float renderScale = 1.0f;
    private EffectChain effectChain;
    /**
     * Texture produced once by setBitmapEffect and passed into the blur pass each frame; -1 when
     * no bitmap effect is set.
     */
    private int effectTexture = -1;
    protected int primaryTextureId = -1;
    protected int secondaryTextureId = -1;

    private ImageShader imageShader;
    /**
     * External OES texture created by initPipeline when it gets no bitmap; when set, renderFrame
     * first copies it through passShader.
     */
    protected int bgTexture = -1;
    /**
     * Texture copied from the bitmap given to initPipeline; renderFrame starts from it unless
     * bgTexture is set.
     */
    protected int imageTexture = -1;
    /**
     * Source of request ids for video decoders; callbacks compare the id they get with the latest
     * stored one so that frames from replaced decoders are ignored.
     */
    private AtomicInteger requestCounter;

    /**
     * Still image loaded by loadImage; when set, the overlay pass uses it in place of the primary
     * video frame.
     */
    private int overlayImageTexture = -1;
    /**
     * Texture and model-view-projection matrices for the bgTexture pass.
     */
    protected float[] texMatrix = GlUtil.createIdentityMatrix();
    protected float[] mvpMatrix = new float[16];
    protected PassShader passShader;
    protected TextureFilter textureShader;
    private ShaderPool shaderPool;

    /**
     * Lookup texture from setLookupTexture; when set, renderFrame mixes it in with weight
     * intensity.
     */
    protected int lookupTexture = -1;
    protected float intensity = 1f;

    /**
     * Filter created in initPipeline and again on demand by setMask; renderFrame runs it whenever
     * a lookup, mask or blend texture is present.
     */
    protected MaskFilter maskFilter;
    /**
     * Scales handed to the blur pass together with the overlay.
     */
    private float scaleX = 1;
    private float scaleY = 1;
    private int videoTexture = -1;
    private FloatBuffer videoTexCoords;
    /**
     * Id of the latest primary video frame request, boxed and compared by int value in
     * onVideoFrameReady.
     */
    private Integer videoRequestId = -1;
    private BlurRenderer bgBlur;
    /**
     * Animation position for the shape and sticker passes; animStep is added after each frame that
     * draws one.
     */
    private float animProgress = 0.0f;
    private float animStep;
    /**
     * Type value given with setOverlayImage and forwarded unchanged to the blur pass.
     */
    private int watermarkType;

    /**
     * Texture from setOverlayImage; it both triggers the mask filter pass and is handed to the
     * blur pass.
     */
    private int blendTexture = -1;
    protected FloatBuffer imageTexCoords;
    /**
     * Volatile so hasMask can read it from another thread; it turns on the mask filter pass, the
     * opacity mask in renderPipeline and the LUT pass.
     */
    private volatile int maskTextureId = -1;
    /**
     * At most one of effectFilter and lutEffect is applied per frame, with effectFilter taking
     * precedence.
     */
    private EffectFilter effectFilter;
    private Effect lutEffect;

    private OverlayShader overlayShader;
    private float[] overlayMatrix;
    private MaskShader maskShader;
    private float[] maskMatrix;

    private TextureShader lutShader;
    private float[] lutMatrix;
    private FrameBufferWrapper tempFbo;
    private BlendShader blendShader;
    private float blendOpacity = 1.0f;
    private float blendScale = 1.0f;

    private View drawView;
    private int drawViewTextureId = -1;
    private SurfaceTexture drawViewTexture;
    private Surface drawViewSurface;
    /**
     * Chooses where drawView is composited: true draws it early in renderPipeline, before the LUT
     * pass; false draws it as the last step of renderPipeline.
     */
    private boolean overlayEnabled;

    /**
     * Id of the latest effect video frame request; reset to -1 on release so a late callback
     * cannot set bgVideoReady.
     */
    private int effectVideoRequestId = -1;
    protected VideoDecoder effectVideo;
    protected SurfaceTexture tertiaryTexture;
    protected Surface tertiarySurface;
    protected View secondaryView;
    protected SurfaceTexture secondaryTexture;
    protected Surface secondarySurface;
    protected View primaryView;
    protected SurfaceTexture primaryTexture;
    protected Surface primarySurface;
    protected View tertiaryView;
    protected VideoDecoder primaryVideo;
    protected OesRenderer oesRenderer;
    protected VideoDecoder secondaryVideo;
    protected int tertiaryTextureId = -1;
    /**
     * True from loadVideo until the first requested frame of the primary video arrives.
     */
    protected boolean primaryVideoReady;

    private DispersionRenderer dispersionShader;
    private Dispersion dispersionState;
    private float blendAlpha = 1.0f;
    private ShapeShader shapeShader;
    private int effectVideoTextureId = -1;

    /**
     * Turns on the image or video overlay pass with blur; volatile because loaders and frame
     * callbacks change it.
     */
    private volatile boolean overlayReady;
    /**
     * Default video size used for the effect video crop until loadVideoEffect reads the real size
     * from the decoder.
     */
    private int videoWidth = 720;
    private int videoHeight = 1280;
    protected FloatBuffer prismTexCoords;
    protected PrismShader prismShader;
    /**
     * Prism chain, a different class from the one held in effectChain, built by loadPrismEffect
     * and run when prismReady is true.
     */
    protected com.prilaren.xefx.media.shader.effect.EffectChain prismRenderer;
    protected int bgVideoTextureId = -1;
    protected VideoDecoder bgVideo;
    protected int fgVideoTextureId = -1;
    protected VideoDecoder fgVideo;
    protected float prismOpacity = 1.0f;
    /**
     * Set only at the end of a successful loadPrismEffect; resetEffectState clears it.
     */
    protected boolean prismReady;

    private volatile RippleRenderFilter rippleShader;
    private boolean rippleEnabled;
    private int materialTexture = -1;
    private Size materialSize;
    private List<Integer> materialTextures;
    private List<BlendImage> blendImages;
    private List<BlendImage> overlayImages;
    private AnimatedFilter gifPlayer;
    /**
     * Latest posted dispersion-mask task, kept so that a newer setDispersionMasks call can
     * withdraw it if it has not run yet.
     */
    private Runnable pendingDispersionTask;
    private BitmapCallback captureCallback;
    private boolean hasPendingCapture;
    private SurfaceSize pendingSize;
    private boolean cropVideo;
    /**
     * Texture coordinates for the effect video when cropping is on; starts as the full-texture
     * buffer and is replaced by updateCropMatrix.
     */
    private FloatBuffer cropBuffer = GlUtil.TEXTURE_BUFFER;
    /**
     * Set from the effect video frame callback, which is not reposted to the render thread; hence
     * the volatile field.
     */
    private volatile boolean bgVideoReady;
    /**
     * Starts true so the first initPipeline skips release; while true, blend and overlay image
     * loads return early.
     */
    private boolean released = true;

    private void clearMaskMatrix() {
        maskMatrix = null;
    }

    /**
     * Frees the shader-mask pass state; tempFbo's GL resources are released but the object
     * reference stays.
     */
    private void releaseFrameResources() {
        clearMaskMatrix();
        releaseMaskShader();
        if (tempFbo != null) {
            tempFbo.release();
        }
    }

    /**
     * Clearing lutMatrix turns the LUT pass off in renderPipeline, since that pass checks the
     * matrix first.
     */
    private void releaseLutFilter() {
        lutMatrix = null;
        if (lutShader != null) {
            lutShader.release();
            lutShader = null;
        }
    }

    private void releaseOverlayFilter() {
        overlayMatrix = null;
        if (overlayShader != null) {
            overlayShader.release();
            overlayShader = null;
        }
    }

    private void releaseDispersion() {
        if (dispersionShader != null) {
            dispersionShader.release();
            dispersionShader = null;
        }
    }

    /**
     * Returns early on a zero-area view, leaving the previous cropBuffer in place.
     */
    private void updateCropMatrix() {
        if (viewWidth * viewHeight == 0) {
            return;
        }
        float videoRatio = videoWidth * 1.0f / videoHeight;
        Rect cropRect = AspectRatioUtils.getCropRect(viewWidth, viewHeight, videoRatio);

        // Fraction of the crop rectangle that overhangs the view, e.g. a 1200 x 1920 rectangle for
        // a 1080 x 1920 view gives cropX = 120 / 1200 = 0.1 and cropY = 0.
        float cropX = (cropRect.width() - viewWidth) * 1.0f / cropRect.width();
        float cropY = (cropRect.height() - viewHeight) * 1.0f / cropRect.height();
        cropBuffer = GlUtil.createQuadBuffer(cropX, cropY);
    }

    /**
     * Tears down the prism effect: its decoders, OES textures and chain, and it clears prismReady
     * so renderPipeline skips the pass; prismShader is kept for the next load and freed only by
     * release.
     */
    private void resetEffectState() {
        prismReady = false;
        prismOpacity = 1.0f;
        if (fgVideoTextureId != -1) {
            GlUtil.deleteTexture(fgVideoTextureId);
            fgVideoTextureId = -1;
        }
        if (bgVideoTextureId != -1) {
            GlUtil.deleteTexture(bgVideoTextureId);
            bgVideoTextureId = -1;
        }
        if (prismRenderer != null) {
            prismRenderer.release();
            prismRenderer = null;
        }
        if (fgVideo != null) {
            fgVideo.release();
            fgVideo = null;
        }
        if (bgVideo != null) {
            bgVideo.release();
            bgVideo = null;
        }
    }

    /**
     * Drops every effect layer while keeping the base image, video and views; the draw-view
     * surface is released with its OES texture kept, so setDrawView can reuse the texture.
     */
    private void releaseAll() {
        releaseOverlaySurface(false);
        releaseOverlayImages();
        releaseEffectFilter();
        releaseLutEffect();
        releaseMaskTexture();
        clearMaskMatrix();
        releaseLutFilter();
        releaseOverlayFilter();
        releaseVideoEffect();
        resetEffectState();
    }

    /**
     * Only restarts the ripple clock; shader, material texture and water-flow state stay in place.
     */
    private void releaseRipple() {
        if (rippleShader != null) {
            rippleShader.resetTime();
        }
    }

    private void releaseBlendTexture() {
        if (blendTexture != -1) {
            GlUtil.deleteTexture(blendTexture);
            blendTexture = -1;
        }
    }

    /**
     * Clears the field before deleting, so checks on lookupTexture already see -1.
     */
    public void releaseLookupTexture() {
        if (lookupTexture == -1) {
            return;
        }
        int toDelete = lookupTexture;
        lookupTexture = -1;
        GlUtil.deleteTexture(toDelete);
    }

    /**
     * Does nothing unless a view is bound, so the texture and surfaces are freed only together
     * with a bound view.
     */
    private void releaseTertiaryView() {
        if (tertiaryView == null) {
            return;
        }

        tertiaryView = null;
        if (tertiaryTextureId != -1) {
            GlUtil.deleteTexture(tertiaryTextureId);
            tertiaryTextureId = -1;
        }
        if (tertiarySurface != null) {
            tertiarySurface.release();
            tertiarySurface = null;
        }
        if (tertiaryTexture != null) {
            tertiaryTexture.release();
            tertiaryTexture = null;
        }
    }

    private void captureFrame(int width, int height) {
        Bitmap bitmap = GlUtil.captureFrame(width, height);
        surfaceSize = pendingSize != null ? pendingSize : surfaceSize;
        hasPendingCapture = false;

        if (captureCallback != null) {
            captureCallback.onBitmap(bitmap);
            captureCallback = null;
        }
    }

    private void drawToViewport(int texId, int x, int y, int width, int height) {
        currentFbo = fboPool[fboIndex++ % fboPool.length];
        currentFbo.setSize(width, height);

        GLES20.glViewport(x, y, width, height);
        textureShader.draw(null, null, null, texId, -1, 0, true);

        captureFrame(width, height);

        currentFbo.unbind();
    }

    /**
     * Reloads the shared dispersion cache only on the first call or when density changes, then
     * pushes the settings to the renderer if it exists, calls the onEffectChanged hook and stores
     * a copy as the new state.
     */
    private void applyDispersionMasks(Dispersion dispersion, Bitmap maskQuantity, Bitmap maskShape) {
        if (dispersionState == null || dispersion.density != dispersionState.density) {
            DispersionShaderCache.load(maskQuantity, maskShape, dispersion.density);
            DispersionShaderCache.release();
        }
        if (dispersionShader != null) {
            dispersionShader.setDispersion(dispersion);
        }
        onEffectChanged();
        dispersionState = new Dispersion(dispersion);
    }

    /**
     * Always drops the previous effect video first, so a null effect or a null path leaves no
     * effect video.
     */
    private void loadVideoEffect(VideoEffect effect) {
        releaseVideoEffect();
        if (effect == null || effect.getVideoSDPath() == null) {
            return;
        }
        try {
            if (shaderPool == null) {
                shaderPool = new ShaderPool();
                shaderPool.init();
            }

            // The OES texture is created only when missing; releaseVideoEffect deletes it, so each
            // load after a release gets a new one.
            if (effectVideoTextureId == -1) {
                effectVideoTextureId = GlUtil.createOesTexture();
            }

            blendAlpha = effect.opacity;
            blendShader = shaderPool.get(effect.blendMode);
            effectVideo = new VideoDecoder(effect.getVideoSDPath(), effectVideoTextureId);
            // Each load takes a new request id; onEffectVideoReady sets bgVideoReady only for this
            // id, so a frame from a replaced decoder does not enable the pass.
            effectVideoRequestId = requestCounter.getAndIncrement();
            effectVideo.requestFrame(effectVideoRequestId, this::onEffectVideoReady);
            // The decoder's size replaces the 720 x 1280 default before the crop coordinates are
            // rebuilt.
            videoWidth = effectVideo.getWidth();
            videoHeight = effectVideo.getHeight();
            updateCropMatrix();
            cropVideo = effect.crop;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while building the decoder or shader frees whatever part was already
            // created.
            releaseVideoEffect();
        }
    }

    private void onEffectVideoReady(Integer requestId) {
        // The Integer parameter is unboxed here, so the ids are compared by value.
        if (requestId == effectVideoRequestId) {
            bgVideoReady = true;
        }
    }

    /**
     * blur also drops the blur renderer and effect also drops the bitmap effect chain; image,
     * video, blend texture and blend images are always freed and overlayReady is cleared.
     */
    private void releaseResources(boolean blur, boolean effect) {
        overlayReady = false;
        deleteOverlayImageTexture();
        releaseVideo();
        releaseBlendTexture();
        clearBlendImages();
        if (blur) {
            if (bgBlur != null) {
                bgBlur.release();
                bgBlur = null;
            }
        }
        if (effect) {
            releaseEffectChain();
        }
    }

    /**
     * Runs the second group of passes on the texture from renderFrame; each enabled pass replaces
     * texture with its output, so the order below is the layering order.
     */
    private int renderPipeline(int textureId, int width, int height) {
        int texture = textureId;
        int prismFgTexture = -1;

        // Opacity mask pass with weight blendOpacity * blendScale, e.g. 0.8 * 0.5 = 0.4.
        if (maskTextureId != -1) {
            currentFbo = fboPool[fboIndex++ % fboPool.length];
            currentFbo.setSize(width, height);
            GLES20.glViewport(0, 0, width, height);
            textureShader.draw(null, null, null, texture, maskTextureId, blendOpacity * blendScale, true);
            currentFbo.unbind();
            texture = currentFbo.getTexture();
        }

        // Draw-view overlay placed before the LUT pass; when overlayEnabled is false it is applied
        // at the end of this method instead.
        if (overlayEnabled && drawView != null) {
            texture = drawViewOverlay(texture, width, height);
        }

        // The LUT pass renders into a ring buffer and the shader-mask pass into tempFbo, both at
        // 80 percent size, e.g. 1080 x 1920 becomes 864 x 1536.
        if (lutMatrix != null && maskTextureId != -1) {
            // Runs only when both a LUT matrix and a mask texture are set; the LUT shader also
            // samples the mask.
            int scaledWidth = (int) (width * 0.8f);
            int scaledHeight = (int) (height * 0.8f);
            currentFbo = fboPool[fboIndex++ % fboPool.length];
            currentFbo.setSize(scaledWidth, scaledHeight);
            GLES20.glViewport(0, 0, scaledWidth, scaledHeight);
            lutShader.draw(texture, maskTextureId, scaledWidth, scaledHeight, lutMatrix);
            currentFbo.unbind();
            texture = currentFbo.getTexture();
        }

        // Full-size pass; setOverlayMatrix creates the shader before it sets the matrix, so a
        // non-null matrix implies a shader.
        if (overlayMatrix != null) {
            currentFbo = fboPool[fboIndex++ % fboPool.length];
            currentFbo.setSize(width, height);
            GLES20.glViewport(0, 0, width, height);
            overlayShader.draw(texture, GlUtil.VERTEX_BUFFER, GlUtil.TEXTURE_BUFFER, overlayMatrix);
            currentFbo.unbind();
            texture = currentFbo.getTexture();
        }

        // Draws into tempFbo rather than a ring slot; setShaderMask creates tempFbo before setting
        // maskMatrix.
        if (maskMatrix != null) {
            int scaledWidth = (int) (width * 0.8f);
            int scaledHeight = (int) (height * 0.8f);
            tempFbo.setSize(scaledWidth, scaledHeight);
            GLES20.glViewport(0, 0, scaledWidth, scaledHeight);
            maskShader.draw(texture, scaledWidth, scaledHeight, maskMatrix);
            tempFbo.unbind();
            texture = tempFbo.getTexture();
        }

        // The effect filter targets its own framebuffer and returns its texture, so no ring slot
        // is taken; lutEffect is used only when no effect filter is set.
        if (effectFilter != null) {
            GLES20.glViewport(0, 0, width, height);
            texture = effectFilter.apply(texture, GlUtil.VERTEX_BUFFER, GlUtil.TEXTURE_BUFFER);
        } else if (lutEffect != null) {
            currentFbo = fboPool[fboIndex++ % fboPool.length];
            currentFbo.setSize(width, height);
            GLES20.glViewport(0, 0, width, height);
            lutEffect.setTexture(0, texture);
            lutEffect.render();
            currentFbo.unbind();
            texture = currentFbo.getTexture();
        }

        // Two passes: the first copies the decoded OES frame into a ring slot, flipped and cropped
        // when cropVideo is set, and the second blends it over the frame with blendAlpha and the
        // shader picked from the blend mode.
        if (bgVideoReady) {
            currentFbo = fboPool[fboIndex++ % fboPool.length];
            currentFbo.setSize(width, height);
            GLES20.glViewport(0, 0, width, height);
            passShader.draw(effectVideoTextureId, GlUtil.FLIP_Y_MATRIX, GlUtil.INSET_MATRIX, cropVideo ? cropBuffer : GlUtil.TEXTURE_BUFFER);
            currentFbo.unbind();

            // The blend reads this slot and the previous one and writes the next, so all three
            // ring slots are in use at once here.
            int effectVideoFrame = currentFbo.getTexture();
            currentFbo = fboPool[fboIndex++ % fboPool.length];
            currentFbo.setSize(width, height);
            GLES20.glViewport(0, 0, width, height);
            blendShader.blend(texture, effectVideoFrame, blendAlpha);
            currentFbo.unbind();
            texture = currentFbo.getTexture();
        }

        // Each overlay image with a loaded texture adds one blend pass using its own mode and
        // opacity; images whose texture failed to load (-1) are skipped.
        if (overlayImages != null) {
            for (BlendImage bi : overlayImages) {
                if (bi.textureId == -1) {
                    continue;
                }
                currentFbo = fboPool[fboIndex++ % fboPool.length];
                BlendShader shader = shaderPool.get(bi.blendMode);
                currentFbo.setSize(width, height);
                GLES20.glViewport(0, 0, width, height);
                shader.blend(texture, bi.textureId, bi.opacity);
                currentFbo.unbind();
                texture = currentFbo.getTexture();
            }
        }

        // A missing background video is passed as -1, and prismFgTexture likewise stays -1 without a
        // foreground video.
        if (prismReady) {
            int prismBgTexture;
            if (bgVideoTextureId != -1) {
                currentFbo = fboPool[fboIndex++ % fboPool.length];
                currentFbo.setSize(width, height);
                GLES20.glViewport(0, 0, width, height);
                passShader.draw(bgVideoTextureId, GlUtil.FLIP_Y_MATRIX, GlUtil.IDENTITY_MATRIX, prismTexCoords);
                currentFbo.unbind();
                prismBgTexture = currentFbo.getTexture();
            } else {
                prismBgTexture = -1;
            }
            if (fgVideoTextureId != -1) {
                currentFbo = fboPool[fboIndex++ % fboPool.length];
                currentFbo.setSize(width, height);
                GLES20.glViewport(0, 0, width, height);
                passShader.draw(fgVideoTextureId, GlUtil.FLIP_Y_MATRIX, GlUtil.IDENTITY_MATRIX, prismTexCoords);
                currentFbo.unbind();
                prismFgTexture = currentFbo.getTexture();
            }

            // The chain combines the frame with the optional background and foreground video
            // frames at prismOpacity and returns its own output texture.
            texture = prismRenderer.render(texture, prismBgTexture, prismFgTexture, prismOpacity);
        }

        // Late placement of the draw view when it was not drawn early.
        return !overlayEnabled && drawView != null ? drawViewOverlay(texture, width, height) : texture;
    }

    /**
     * Returns the plain vertex buffer while the view has no area; otherwise it builds the quad
     * from how far the crop rectangle overhangs the view, as in updateCropMatrix.
     */
    private FloatBuffer buildCropBuffer(int videoWidth, int videoHeight, boolean flip) {
        if (viewWidth * viewHeight == 0) {
            return GlUtil.VERTEX_BUFFER;
        }
        float videoRatio = videoWidth * 1.0f / videoHeight;
        Rect cropRect = AspectRatioUtils.getCropRect(viewWidth, viewHeight, videoRatio);
        float cropX = (cropRect.width() - viewWidth) * 1.0f / cropRect.width();
        float cropY = (cropRect.height() - viewHeight) * 1.0f / cropRect.height();
        return GlUtil.createQuadBuffer(cropX, cropY, false);
    }

    /**
     * Draws the attached view into its surface and composites it over the given texture.
     */
    private int drawViewOverlay(int textureId, int width, int height) {
        Canvas canvas;
        try {
            // If locking fails, the surface is released while its texture is kept, drawView
            // becomes null so later frames skip this step, and the frame passes through unchanged.
            canvas = drawViewSurface.lockCanvas(null);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            releaseOverlaySurface(false);
            return textureId;
        }
        // Clearing to transparent keeps the previous drawing from showing through.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawView.draw(canvas);
        drawViewSurface.unlockCanvasAndPost(canvas);
        // Latches the posted canvas into the OES texture that oesRenderer samples next.
        drawViewTexture.updateTexImage();

        currentFbo = fboPool[fboIndex++ % fboPool.length];
        currentFbo.setSize(width, height);
        GLES20.glViewport(0, 0, width, height);
        oesRenderer.render(textureId, drawViewTextureId);
        currentFbo.unbind();
        return currentFbo.getTexture();
    }

    public void setOverlayEnabled(final boolean enabled) {
        postToRenderThread(() -> overlayEnabled = enabled);
    }

    /**
     * Withdraws a task posted earlier and not yet run; setDispersionMasks uses it to drop a
     * superseded mask load.
     */
    public abstract void removeRenderThreadTask(Runnable task);

    public void setTertiaryView(final View view, final int width, final int height) {
        postToRenderThread(() -> bindTertiaryView(view, width, height));
    }

    /**
     * Does nothing for a null or recycled bitmap, or when a material texture and ripple shader
     * already exist, so only the first material bitmap is used until releaseWaterFlow(true).
     */
    public void setMaterialBitmap(final Bitmap bitmap) {
        postToRenderThread(() -> {
            if (bitmap == null || bitmap.isRecycled()) return;
            if (materialTexture != -1 && rippleShader != null) return;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The bitmap is copied into a texture and its size is kept for setWaterFlow's
            // resolution uniforms.
            materialTexture = TextureUtil.loadCopiedTexture(bitmap, true);
            materialSize = new Size(width, height);
            initRippleShader(width, height, materialTexture);
        });
    }

    public void setLutMatrix(float[] matrix) {
        postToRenderThread(() -> {
            // A null matrix is ignored, so this call cannot turn the LUT pass off;
            // releaseLutFilter does that.
            if (matrix == null) return;
            if (lutShader == null) {
                lutShader = new TextureShader();
            }
            if (tempFbo == null) {
                tempFbo = new FrameBufferWrapper();
            }
            lutMatrix = matrix;
        });
    }

    public void setOverlayImages(final List<BlendImage> blendImages) {
        postToRenderThread(() -> {
            releaseOverlayImages();
            if (blendImages != null && blendImages.size() > 0) {
                loadOverlayImages(blendImages);
            }
        });
    }

    public void setOverlayImage(final String fullPath, final int type) {
        postToRenderThread(() -> {
            releaseBlendTexture();
            if (fullPath == null) return;
            this.watermarkType = type;
            blendTexture = TextureUtil.loadTextureFromPath(fullPath);
        });
    }

    public void setLookupTexture(final String fullPath, boolean sd) {
        postToRenderThread(() -> loadLookupTexture(fullPath));
    }

    public void setLutEffect(final String lutPack) {
        postToRenderThread(() -> {
            // Without a surface size the call is ignored and any current LUT effect stays active.
            if (surfaceSize == null) return;
            releaseLutEffect();
            Effect filter = null;
            try {
                filter = EffectRegistry.createFilter(lutPack);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            // A pack the registry rejects or cannot build leaves no LUT effect, since the old one
            // was already released.
            if (filter == null) {
                return;
            }
            filter.init();
            filter.setSize(surfaceSize.width, surfaceSize.height);
            lutEffect = filter;
        });
    }

    public void setAnimatedSticker(final String path) {
        postToRenderThread(() -> {
            releaseGifSticker();
            if (!TextUtils.isEmpty(path) && surfaceSize != null) {
                gifPlayer = EffectFactory.create(null, surfaceSize.width, surfaceSize.height, path);
                // The sticker animation starts at 0 and moves by 0.06 per frame, bouncing between
                // 0 and 1 in renderFrame.
                animProgress = 0.0f;
                animStep = 0.06f;
            }
        });
    }

    protected void setSize(final int width, final int height, final float scale) {
        postToRenderThread(() -> {
            this.viewWidth = width;
            this.viewHeight = height;
            this.renderScale = scale;
            if (effectFilter != null) {
                // Filters get the scaled size, e.g. a 1080 x 1920 view at scale 0.5 gives 540 x
                // 960.
                effectFilter.setSize((int) (viewWidth * scale), (int) (viewHeight * scale));
            }
            if (lutEffect != null) {
                lutEffect.setSize((int) (viewWidth * scale), (int) (viewHeight * scale));
            }
        });
    }

    /**
     * A null matrix turns the overlay pass off while keeping the shader.
     */
    public void setOverlayMatrix(final float[] matrix) {
        postToRenderThread(() -> {
            if (overlayShader == null) {
                overlayShader = new OverlayShader();
            }
            overlayMatrix = matrix;
        });
    }

    /**
     * A shape takes precedence over a sticker in renderFrame; its progress rises by 0.05 per frame
     * with no bounce.
     */
    public void setShape(final String shape) {
        postToRenderThread(() -> {
            releaseShape();
            if (surfaceSize != null && !TextUtils.isEmpty(shape)) {
                shapeShader = new ShapeShader(shape);
                shapeShader.setSize(surfaceSize.width, surfaceSize.height);
                animProgress = 0.0f;
                animStep = 0.05f;
            }
        });
    }

    private void releaseGifSticker() {
        if (gifPlayer != null) {
            gifPlayer.release();
            gifPlayer = null;
        }
    }

    private void releaseShape() {
        if (shapeShader != null) {
            shapeShader.release();
            shapeShader = null;
        }
    }

    /**
     * A null dispersion clears the stored state, which makes renderFrame skip the pass while
     * keeping the renderer.
     */
    private void applyDispersion(final Dispersion dispersion) {
        if (dispersion == null) {
            dispersionState = null;
            return;
        }

        if (dispersionShader == null) {
            dispersionShader = new DispersionRenderer();
            dispersionShader.init();
        }
        dispersionShader.setDispersion(dispersion);
        // The shape texture is reloaded only when none exists yet or the shape differs from the
        // stored state, and only for a non-empty shape; the existing texture id is handed in for
        // reuse.
        if ((dispersionShader.getSourceTexture() == -1 || !dispersion.equalShape(dispersionState))
                && !TextUtils.isEmpty(dispersion.shape)) {
            final int textureId = GlUtil.loadTexture(BitmapUtils.decodeFromSource(dispersion.getShapePath()),
                    dispersionShader.getSourceTexture(), true);
            dispersionShader.setSourceTexture(textureId);
        }
        // A copy is stored so that later changes by the caller do not affect the next shape
        // comparison.
        dispersionState = new Dispersion(dispersion);
    }

    public void setDispersion(final Dispersion dispersion) {
        postToRenderThread(() -> applyDispersion(dispersion));
    }

    protected void onEffectChanged() {
    }

    /**
     * Starts from a clean prism state; without shapes or a surface size the effect stays off.
     */
    private void loadPrismEffect(PrismEffect effect, boolean isStatic) {
        resetEffectState();
        if (effect == null || !effect.hasShapes()) {
            return;
        }
        if (surfaceSize == null) {
            return;
        }

        // The chain and its shaders are built once and reused; later loads only change the shape
        // passes.
        if (prismRenderer == null) {
            prismRenderer = new com.prilaren.xefx.media.shader.effect.EffectChain();
            if (prismShader == null) {
                prismShader = new PrismShader();
            }
            prismRenderer.setRenderer(prismShader);

            if (shaderPool == null) {
                shaderPool = new ShaderPool();
            }
            prismRenderer.setMixShader(shaderPool.get(0));
            prismRenderer.setGlowShader(shaderPool.get(2));
            prismRenderer.setFinalShader(shaderPool.get(2));
            prismRenderer.setSize(surfaceSize.width, surfaceSize.height);
        }
        prismRenderer.setPasses(effect.prismShapes);

        try {
            int videoWidth = 0;
            int videoHeight = 0;
            if (effect.bgVideo != null) {
                bgVideoTextureId = GlUtil.createOesTexture();
                bgVideo = new VideoDecoder(effect.getBgVideoSDPath(), bgVideoTextureId);
                videoWidth = bgVideo.getWidth();
                videoHeight = bgVideo.getHeight();
                // Static mode seeks one frame and then drops the decoder field, so pauseVideos and
                // rewindVideos leave that frame alone.
                if (isStatic) {
                    long timeUs;
                    // A time of -1 means the middle of the clip; otherwise seconds become
                    // microseconds, e.g. 2.5 becomes 2,500,000.
                    if (effect.bgVideo.staticFrameTime == -1) {
                        timeUs = bgVideo.getDuration() / 2;
                    } else {
                        timeUs = (long) (effect.bgVideo.staticFrameTime * 1000000);
                    }
                    bgVideo.seekAsync(timeUs, null);
                    bgVideo = null;
                } else {
                    bgVideo.requestFrame(0, null);
                }
            }
            if (effect.fgVideo != null) {
                fgVideoTextureId = GlUtil.createOesTexture();
                fgVideo = new VideoDecoder(effect.getFgVideoSDPath(), fgVideoTextureId);
                // The foreground video's size is used for cropping only when there is no
                // background video.
                if (videoWidth * videoHeight == 0) {
                    videoWidth = fgVideo.getWidth();
                    videoHeight = fgVideo.getHeight();
                }
                if (isStatic) {
                    long timeUs;
                    if (effect.fgVideo.staticFrameTime == -1) {
                        timeUs = fgVideo.getDuration() / 2;
                    } else {
                        timeUs = (long) (effect.fgVideo.staticFrameTime * 1000000);
                    }
                    fgVideo.seekAsync(timeUs, null);
                    fgVideo = null;
                } else {
                    fgVideo.requestFrame(0, null);
                }
            }
            // Crop coordinates are rebuilt only when both sizes are known; otherwise the previous
            // prismTexCoords are kept.
            if (surfaceSize.width * surfaceSize.height > 0 && videoWidth * videoHeight > 0) {
                float videoRatio = videoWidth * 1.0f / videoHeight;
                Rect cropRect = AspectRatioUtils.getCropRect(surfaceSize.width, surfaceSize.height, videoRatio);
                float cropX = (cropRect.width() - surfaceSize.width) * 1.0f / cropRect.width();
                float cropY = (cropRect.height() - surfaceSize.height) * 1.0f / cropRect.height();
                prismTexCoords = GlUtil.createQuadBuffer(cropX, cropY);
            }

            // Waits 100 ms on the render thread before enabling the pass.
            Thread.sleep(100);
            prismReady = true;
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure the partially built prism state is released and prismReady stays
            // false.
            resetEffectState();
        }
    }

    public void setPrismEffect(final PrismEffect effect, final boolean isStatic) {
        postToRenderThread(() -> loadPrismEffect(effect, isStatic));
    }

    /**
     * A null path does nothing and keeps any current video.
     */
    private void loadVideo(String fullPath) {
        if (fullPath == null) {
            return;
        }

        try {
            if (videoTexture == -1) {
                videoTexture = TextureUtil.createTexture();
            }
            // An existing decoder is reused; only a missing one is created from the path.
            if (primaryVideo == null) {
                primaryVideo = new VideoDecoder(fullPath, videoTexture);
            }

            System.currentTimeMillis();
            // A new request id makes frames from earlier requests fail the check in
            // onVideoFrameReady.
            videoRequestId = requestCounter.getAndIncrement();
            primaryVideo.requestFrame(videoRequestId, this::onVideoLoaded);
            // Texture coordinates crop the video to the view's aspect ratio.
            videoTexCoords = buildCropBuffer(primaryVideo.getWidth(), primaryVideo.getHeight(), true);
            if (bgBlur == null) {
                bgBlur = new BlurRenderer();
                bgBlur.setSize(viewWidth, viewHeight);
            }
            // Stays true until the first frame arrives; overlayReady is set only then, so the
            // overlay pass does not sample an empty texture.
            primaryVideoReady = true;
        } catch (Exception e) {
            e.printStackTrace();
            releaseVideo();
        }
    }

    /**
     * Reposts to the render thread so the ready flags change between frames.
     */
    private void onVideoLoaded(Integer requestId) {
        postToRenderThread(() -> onVideoFrameReady(requestId));
    }

    private void onVideoFrameReady(Integer requestId) {
        int current = videoRequestId;
        // Ignores callbacks for superseded requests, including those arriving after releaseVideo
        // has set the id to -1.
        if (requestId.intValue() == current) {
            overlayReady = true;
            primaryVideoReady = false;
        }
    }

    public void setVideo(final String fullPath, int textureType) {
        postToRenderThread(() -> loadVideo(fullPath));
    }

    private void releaseVideo() {
        // Resetting the id first makes a late frame callback a no-op.
        videoRequestId = -1;
        if (primaryVideo != null) {
            primaryVideo.release();
            primaryVideo = null;
        }
        if (videoTexture != -1) {
            TextureUtil.deleteTexture(videoTexture);
            videoTexture = -1;
        }
    }

    /**
     * A null pack or missing surface size leaves no effect filter, since the old one was already
     * released.
     */
    private void loadEffectFilter(final String lutPack, final boolean sdVersion, final float scale) {
        releaseEffectFilter();
        if (lutPack != null && surfaceSize != null) {
            EffectFilter filter = EffectRegistry.createEffectFilter(lutPack);
            if (filter == null) {
                return;
            }
            filter.init();
            filter.setSize(surfaceSize.width, surfaceSize.height);
            filter.setSdVersion(sdVersion);
            filter.setScale(scale);
            effectFilter = filter;
        }
    }

    /**
     * The field is cleared before the filter is released, so renderPipeline never sees a released
     * filter.
     */
    protected void releaseEffectFilter() {
        EffectFilter filter = effectFilter;
        effectFilter = null;
        if (filter != null) {
            filter.release();
        }
    }

    protected void releaseLutEffect() {
        Effect effect = lutEffect;
        lutEffect = null;
        if (effect != null) {
            effect.release();
        }
    }

    protected void releaseMaskTexture() {
        if (maskTextureId == -1) {
            return;
        }
        int toDelete = maskTextureId;
        maskTextureId = -1;
        GlUtil.deleteTexture(toDelete);
    }

    protected void seekTo(long timeUs) {
        if (primaryVideo != null) {
            // Positions wrap at the clip length, e.g. 12 s into a 10 s clip scrubs to 2 s.
            primaryVideo.scrubTo(timeUs % primaryVideo.getDuration());
        }
        // The effect video follows only once its first frame has arrived.
        if (bgVideoReady && effectVideo != null) {
            effectVideo.scrubTo(timeUs % effectVideo.getDuration());
        }
    }

    protected void pauseVideos() {
        if (primaryVideo != null) {
            primaryVideo.stopDecoding();
        }
        if (bgVideoReady && effectVideo != null) {
            effectVideo.stopDecoding();
        }
        if (bgVideo != null) {
            bgVideo.stopDecoding();
        }
        if (fgVideo != null) {
            fgVideo.stopDecoding();
        }
    }

    public void rewindVideos() {
        if (primaryVideo != null) {
            primaryVideo.seekTo(0L);
        }
        if (bgVideoReady && effectVideo != null) {
            effectVideo.seekTo(0L);
        }
        if (bgVideo != null) {
            bgVideo.seekTo(0L);
        }
        if (fgVideo != null) {
            fgVideo.seekTo(0L);
        }
    }

    private void deleteOverlayImageTexture() {
        if (overlayImageTexture != -1) {
            TextureUtil.deleteTexture(overlayImageTexture);
            overlayImageTexture = -1;
        }
    }

    public void setBlendScale(final float scale) {
        postToRenderThread(() -> blendScale = scale);
    }

    public void setMask(final String fullPath) {
        postToRenderThread(() -> {
            releaseMaskTexture();
            // A null or blank path only removes the current mask.
            if (fullPath == null || fullPath.trim().length() == 0) {
                return;
            }
            if (maskFilter == null) {
                maskFilter = new MaskFilter();
            }
            maskTextureId = TextureUtil.loadTextureFromPath(fullPath);
        });
    }

    /**
     * A mask bitmap (sky, water flow) in place of a mask file; the caller keeps the bitmap.
     */
    public void setMask(final Bitmap mask) {
        postToRenderThread(() -> {
            releaseMaskTexture();
            if (mask == null || mask.isRecycled()) {
                return;
            }
            if (maskFilter == null) {
                maskFilter = new MaskFilter();
            }
            // Loads a texture from the bitmap, which stays with the caller.
            maskTextureId = TextureUtil.loadTexture(mask, false);
        });
    }

    /**
     * Reports the state after the last executed render-thread task; a setMask that is still queued
     * is not yet reflected.
     */
    public boolean hasMask() {
        return maskTextureId != -1;
    }

    /**
     * A new OES texture and surface are created on every bind because releaseTertiaryView deletes
     * the previous ones.
     */
    private void bindTertiaryView(View view, int width, int height) {
        releaseTertiaryView();
        if (view == null) {
            return;
        }

        if (oesRenderer == null) {
            oesRenderer = new OesRenderer();
        }
        tertiaryTextureId = GlUtil.createOesTexture();
        tertiaryTexture = new SurfaceTexture(tertiaryTextureId);
        tertiaryTexture.setDefaultBufferSize(width, height);
        tertiarySurface = new Surface(tertiaryTexture);

        tertiaryView = view;
    }

    protected void releaseSecondaryView() {
        if (secondaryView == null) {
            return;
        }

        secondaryView = null;
        if (secondarySurface != null) {
            secondarySurface.release();
            secondarySurface = null;
        }
        if (secondaryTexture != null) {
            secondaryTexture.release();
            secondaryTexture = null;
        }

        if (secondaryTextureId != -1) {
            GlUtil.deleteTexture(secondaryTextureId);
            secondaryTextureId = -1;
        }
    }

    /**
     * The texture and SurfaceTexture are created only when missing, while a new Surface is made on
     * every bind.
     */
    private void bindSecondaryView(View view, int width, int height) {
        releaseSecondaryView();
        if (view == null) {
            return;
        }

        if (oesRenderer == null) {
            oesRenderer = new OesRenderer();
        }
        if (secondaryTextureId == -1) {
            secondaryTextureId = GlUtil.createOesTexture();
        }
        if (secondaryTexture == null) {
            secondaryTexture = new SurfaceTexture(secondaryTextureId);
        }
        secondaryTexture.setDefaultBufferSize(width, height);
        secondarySurface = new Surface(secondaryTexture);

        secondaryView = view;
    }

    public void setSecondaryView(final View view, final int width, final int height) {
        postToRenderThread(() -> bindSecondaryView(view, width, height));
    }

    /**
     * false keeps the OES texture and SurfaceTexture for reuse by setDrawView; release passes true
     * to free them as well.
     */
    private void releaseOverlaySurface(boolean releaseDrawViewTexture) {
        this.drawView = null;
        if (drawViewSurface != null) {
            drawViewSurface.release();
            drawViewSurface = null;
        }
        if (!releaseDrawViewTexture) {
            return;
        }
        if (drawViewTextureId != -1) {
            GlUtil.deleteTexture(drawViewTextureId);
            drawViewTextureId = -1;
        }
        if (drawViewTexture != null) {
            drawViewTexture.release();
            drawViewTexture = null;
        }
    }

    /**
     * Clearing primaryView stops renderFrame from drawing the layer; false keeps its texture for
     * reuse.
     */
    private void releasePrimaryView(boolean releasePrimary) {
        this.primaryView = null;
        if (primarySurface != null) {
            primarySurface.release();
            primarySurface = null;
        }
        if (!releasePrimary) {
            return;
        }

        if (primaryTexture != null) {
            primaryTexture.release();
            primaryTexture = null;
        }
        if (primaryTextureId != -1) {
            GlUtil.deleteTexture(primaryTextureId);
            primaryTextureId = -1;
        }
    }

    public void setDrawView(final View view) {
        postToRenderThread(() -> {
            releaseOverlaySurface(false);
            if (view == null) {
                return;
            }
            if (oesRenderer == null) {
                oesRenderer = new OesRenderer();
            }
            if (drawViewTextureId == -1) {
                drawViewTextureId = GlUtil.createOesTexture();
                drawViewTexture = new SurfaceTexture(drawViewTextureId);
            }
            // The buffer size comes from the view's current width and height.
            drawViewTexture.setDefaultBufferSize(view.getWidth(), view.getHeight());
            drawViewSurface = new Surface(drawViewTexture);
            drawView = view;
        });
    }

    /**
     * releasePrimaryView(true) deletes the old texture, so a fresh OES texture and SurfaceTexture
     * are made on each bind.
     */
    private void bindPrimaryView(View view, int width, int height) {
        releasePrimaryView(true);
        if (view == null) {
            return;
        }

        if (oesRenderer == null) {
            oesRenderer = new OesRenderer();
        }
        if (primaryTextureId == -1) {
            primaryTextureId = GlUtil.createOesTexture();
            primaryTexture = new SurfaceTexture(primaryTextureId);
        }
        primaryTexture.setDefaultBufferSize(width, height);
        primarySurface = new Surface(primaryTexture);

        primaryView = view;
    }

    /**
     * Frees the chain and the texture it rendered, so the blur pass gets -1 as the effect texture.
     */
    private void releaseEffectChain() {
        if (effectChain != null) {
            effectChain.release();
            effectChain = null;
        }
        if (effectTexture != -1) {
            TextureUtil.deleteTexture(effectTexture);
            effectTexture = -1;
        }
    }

    public void setBitmapEffect(final Bitmap bitmap) {
        postToRenderThread(() -> {
            releaseEffectChain();
            if (bitmap == null || bitmap.isRecycled()) return;
            // Renders the bitmap once through the chain at view size; only the chain's output
            // texture is kept, and the upload is deleted after rendering.
            final int textureId = TextureUtil.loadTexture(bitmap, true);
            if (effectChain == null) {
                effectChain = new EffectChain();
                effectChain.addEffect(new DazzlingOverlay(1.0f));
            }
            if (!effectChain.isInitialized()) {
                effectChain.init();
            }
            effectChain.setSize(viewWidth, viewHeight);

            GLES20.glViewport(0, 0, viewWidth, viewHeight);
            // The result is stored in effectTexture and reused by the blur pass on every frame
            // until the next call.
            effectTexture = effectChain.render(textureId, GlUtil.VERTEX_BUFFER, GlUtil.TEXTURE_BUFFER);

            GlUtil.deleteTexture(textureId);
        });
    }

    public void setShaderMask(final MaskShader.ShaderKind kind, final float[] matrix) {
        postToRenderThread(() -> {
            if (tempFbo == null) {
                tempFbo = new FrameBufferWrapper();
            }
            // The mask shader is rebuilt only when the kind changes; a new matrix alone just
            // replaces maskMatrix.
            if (maskShader == null || maskShader.getKind() != kind) {
                releaseMaskShader();
                maskShader = MaskShader.createMask(kind);
            }
            maskMatrix = matrix;
        });
    }

    private void releaseMaskShader() {
        if (maskShader != null) {
            maskShader.release();
            maskShader = null;
        }
    }

    /**
     * The field is cleared before the textures are freed, so renderPipeline never iterates a list
     * being released.
     */
    protected void releaseOverlayImages() {
        List<BlendImage> images = overlayImages;
        overlayImages = null;
        releaseBlendImages(images);
    }

    protected void clearBlendImages() {
        List<BlendImage> images = blendImages;
        blendImages = null;
        releaseBlendImages(images);
    }

    public void setEffectFilter(final String lutPack, final boolean sdVersion, final float scale) {
        postToRenderThread(() -> loadEffectFilter(lutPack, sdVersion, scale));
    }

    /**
     * Does nothing after release or before a surface size exists; each image is loaded at surface
     * size and its texture id is written into the caller's list, which is then kept.
     */
    private void loadBlendImages(List<BlendImage> blendImages) {
        if (released) return;
        if (surfaceSize == null) return;

        if (shaderPool == null) {
            shaderPool = new ShaderPool();
            shaderPool.init();
        }
        synchronized (shaderPool) {
            if (shaderPool == null) {
                return;
            }
            for (BlendImage bi : blendImages) {
                bi.textureId = TextureUtil.loadTextureFromPathSized(bi.getImagePath(), surfaceSize.width, surfaceSize.height);
            }
        }
        this.blendImages = blendImages;
    }

    /**
     * Same flow as loadBlendImages but with the resized-texture loader; the list feeds the overlay
     * pass in renderPipeline.
     */
    private void loadOverlayImages(List<BlendImage> blendImages) {
        if (released) return;
        if (surfaceSize == null) return;

        if (shaderPool == null) {
            shaderPool = new ShaderPool();
            shaderPool.init();
        }
        synchronized (shaderPool) {
            if (shaderPool == null) {
                return;
            }
            for (BlendImage bi : blendImages) {
                bi.textureId = TextureUtil.loadResizedTexture(bi.getImagePath(), surfaceSize.width, surfaceSize.height);
            }
        }
        this.overlayImages = blendImages;
    }

    /**
     * Locked on the class so the shader is created only once, even if several calls race; later
     * calls with other sizes or textures change nothing.
     */
    protected void initRippleShader(int width, int height, int imageTexture) {
        synchronized (EffectRenderer.class) {
            if (rippleShader == null) {
                rippleShader = new RippleRenderFilter();
                rippleShader.setMeshSize(width, height);
                rippleShader.setInputTexture(imageTexture);
            }
        }
    }

    public void setWaterFlow(final WaterFlowBean item, final Rect offsetRect) {
        postToRenderThread(() -> {
            releaseWaterFlow(false);

            // Requires setMaterialBitmap to have run first; otherwise the call only clears the
            // previous water flow.
            if (item == null || materialTexture == -1 || materialSize == null || rippleShader == null) {
                return;
            }

            if (materialTextures == null) {
                materialTextures = new ArrayList<>(4);
            }
            // The program is rebuilt from the item's shaders, and the base material is bound as
            // input again.
            rippleShader.createProgram(item.type, item.vs, item.fs);
            rippleShader.bindVertexBuffer();
            rippleShader.setInputTexture(materialTexture);
            if (!TextUtils.isEmpty(item.material)) {
                Size ms = BitmapUtils.readImageSize(item.getMaterialSdPath(item.material));
                int texture = TextureUtil.loadTextureFromFile(item.getMaterialSdPath(item.material));
                materialTextures.add(texture);
                // Material resolution is half the file's size, e.g. 1024 x 512 becomes 512 x 256;
                // each loaded material texture is recorded in materialTextures for
                // releaseWaterFlow.
                rippleShader.setMaterialResolution(texture, (int) (ms.getWidth() / 2f), (int) (ms.getHeight() / 2f));
            }
            if (!TextUtils.isEmpty(item.material2)) {
                int texture = TextureUtil.loadTextureFromFile(item.getMaterialSdPath(item.material2));
                materialTextures.add(texture);
                rippleShader.setOverlayTexture(texture);
            }
            if (!TextUtils.isEmpty(item.material3)) {
                int texture = TextureUtil.loadTextureFromFile(item.getMaterialSdPath(item.material3));
                materialTextures.add(texture);
                rippleShader.setMaskTexture(texture);
            }
            if (item.uniformBeans != null) {
                // The uniforms are copied into a new list before being handed to the shader.
                rippleShader.appendUniforms(new LinkedList<>(item.uniformBeans));
            }
            // The segment box from offsetRect and both resolutions are set last; rippleEnabled
            // then turns on the ripple pass in renderFrame.
            rippleShader.setResolutions(surfaceSize.width, surfaceSize.height, materialSize.getWidth(), materialSize.getHeight());
            rippleShader.setSegBox(offsetRect.left, offsetRect.top, offsetRect.right, offsetRect.bottom);
            rippleEnabled = true;
        });
    }

    protected void onRenderStart() {
    }

    public void setIntensity(final float intensity) {
        postToRenderThread(() -> this.intensity = intensity);
    }

    public void setBlendOpacity(final float opacity) {
        postToRenderThread(() -> blendOpacity = opacity);
    }

    private void releaseWaterFlow(boolean releaseMaterialTexture) {
        rippleEnabled = false;
        if (materialTextures != null) {
            for (Integer materialTexture : materialTextures) {
                TextureUtil.deleteTexture(materialTexture);
            }
            materialTextures.clear();
        }
        // false keeps the shader and base material for the next setWaterFlow, freeing only the
        // extra material textures.
        if (!releaseMaterialTexture) {
            return;
        }
        if (rippleShader != null) {
            rippleShader.release();
            rippleShader = null;
        }
        if (materialTexture != -1) {
            TextureUtil.deleteTexture(materialTexture);
            materialTexture = -1;
        }
    }

    public void setVideoEffect(final VideoEffect effect, final long hint) {
        postToRenderThread(() -> loadVideoEffect(effect));
    }

    protected void releaseVideoEffect() {
        // Resetting the id and flag first keeps a late frame callback or the next frame from using
        // a freed texture.
        effectVideoRequestId = -1;
        bgVideoReady = false;
        if (effectVideoTextureId != -1) {
            GlUtil.deleteTexture(effectVideoTextureId);
            effectVideoTextureId = -1;
        }
        if (effectVideo != null) {
            effectVideo.release();
            effectVideo = null;
        }
        if (secondaryVideo != null) {
            secondaryVideo.release();
            secondaryVideo = null;
        }
    }

    public void setScaleX(final float value) {
        postToRenderThread(() -> scaleX = value);
    }

    public void setScaleY(final float value) {
        postToRenderThread(() -> scaleY = value);
    }

    /**
     * A null path skips loading but still enables the overlay pass, which then uses the video
     * texture if no image is loaded.
     */
    private void loadImage(String fullPath) {
        if (fullPath != null) {
            deleteOverlayImageTexture();

            // Without a surface size the image is requested with 0 x 0.
            int width = surfaceSize != null ? surfaceSize.width : 0;
            int height = surfaceSize != null ? surfaceSize.height : 0;

            Bitmap bitmap = EncryptShaderUtil.instance.getImageFromFullPath(fullPath, width, height);
            if (bitmap != null) {
                // The bitmap is flipped vertically before upload.
                bitmap = BitmapUtils.flipVertical(bitmap, true);
            }
            if (bitmap == null) {
                return;
            }

            // Crop coordinates fit the image to the view's aspect ratio, as for the video.
            imageTexCoords = buildCropBuffer(bitmap.getWidth(), bitmap.getHeight(), false);
            overlayImageTexture = TextureUtil.loadTexture(bitmap, true);
        }

        if (bgBlur == null) {
            bgBlur = new BlurRenderer();
            bgBlur.setSize(viewWidth, viewHeight);
        }
        // A failed decode returns above, so the pass is enabled only with an image or a null path.
        overlayReady = true;
    }

    public void setImage(final String fullPath, int textureType) {
        postToRenderThread(() -> loadImage(fullPath));
    }

    public void setPrimaryView(final View view, final int width, final int height) {
        postToRenderThread(() -> bindPrimaryView(view, width, height));
    }

    protected void releaseBlendImages(List<BlendImage> blendImages) {
        if (blendImages == null) {
            return;
        }

        for (BlendImage bi : blendImages) {
            if (bi.textureId != -1) {
                GlUtil.deleteTexture(bi.textureId);
            }
        }
        // Empties the caller's list after deleting its textures.
        blendImages.clear();
    }

    /**
     * The effect chain is kept; all also frees the blur renderer.
     */
    private void releaseInputsNow(boolean all) {
        releaseResources(all, false);
    }

    public void releaseInputs(final boolean all) {
        postToRenderThread(() -> releaseInputsNow(all));
    }

    public void setBlendImages(final List<BlendImage> blendImages) {
        postToRenderThread(() -> {
            clearBlendImages();
            if (blendImages != null && blendImages.size() > 0) {
                loadBlendImages(blendImages);
            }
        });
    }

    /**
     * Synchronized on the renderer; each enabled pass below replaces textureId with its output, so
     * the step order is the layering order.
     */
    public synchronized void renderFrame(int width, int height, boolean composed) throws Exception {
        onRenderStart();

        int textureId = imageTexture;
        // Passes run at the scaled size; the size is restored before the final draw.
        width = Math.round(width * renderScale);
        height = Math.round(height * renderScale);

        if (bgTexture != -1) {
            currentFbo = fboPool[fboIndex++ % fboPool.length];
            currentFbo.setSize(width, height);
            GLES20.glViewport(0, 0, width, height);
            passShader.draw(bgTexture, texMatrix, mvpMatrix);
            currentFbo.unbind();

            textureId = currentFbo.getTexture();
        }

        // Runs when any of the lookup, mask or blend textures is present.
        if (lookupTexture != -1 || maskTextureId != -1 || blendTexture != -1) {
            currentFbo = fboPool[fboIndex++ % fboPool.length];
            currentFbo.setSize(width, height);
            GLES20.glViewport(0, 0, width, height);
            maskFilter.apply(textureId);
            currentFbo.unbind();

            textureId = currentFbo.getTexture();
        }

        // Mixes the lookup texture in at intensity.
        if (lookupTexture != -1) {
            currentFbo = fboPool[fboIndex++ % fboPool.length];
            currentFbo.setSize(width, height);
            GLES20.glViewport(0, 0, width, height);
            textureShader.draw(null, null, null, textureId, lookupTexture, intensity, true);
            currentFbo.unbind();

            textureId = currentFbo.getTexture();
        }

        // overlayReady is set by loadImage, or by the first decoded frame of the primary video. An
        // image in overlayImageTexture wins over the video texture.
        if (overlayReady) {
            // The chosen overlay and the current frame go to the blur renderer together with the
            // bitmap effect, the blend texture, the watermark type and the scales.
            int overlayTexture;
            if (overlayImageTexture != -1) {
                currentFbo = fboPool[fboIndex++ % fboPool.length];
                currentFbo.setSize(width, height);
                GLES20.glViewport(0, 0, width, height);
                imageShader.draw(overlayImageTexture, null, null, imageTexCoords);
                currentFbo.unbind();
                overlayTexture = currentFbo.getTexture();
            } else {
                currentFbo = fboPool[fboIndex++ % fboPool.length];
                currentFbo.setSize(width, height);
                GLES20.glViewport(0, 0, width, height);
                passShader.draw(videoTexture, GlUtil.FLIP_Y_MATRIX, GlUtil.IDENTITY_MATRIX, videoTexCoords);
                currentFbo.unbind();

                overlayTexture = currentFbo.getTexture();
            }

            textureId = bgBlur.blur(textureId, effectTexture, overlayTexture, blendTexture, watermarkType, scaleX, scaleY);
        }

        // Skipped while the state equals the original dispersion id; the renderer takes ring
        // passes through a pool wrapper and the advanced index is copied back, so later passes
        // continue in the same ring.
        if (dispersionShader != null && dispersionShader.isInitialized() && dispersionState != null && dispersionState.id != Dispersion.original.id) {
            FrameBufferPool pool = new FrameBufferPool(currentFbo, fboPool, fboIndex);
            textureId = dispersionShader.render(pool, width, height, textureId, timestamp);
            fboIndex = pool.getIndex();
        }

        // Ripple pass enabled by setWaterFlow; it uses the frame time for its animation.
        if (rippleEnabled) {
            currentFbo = fboPool[fboIndex++ % fboPool.length];
            currentFbo.setSize(width, height);
            GLES20.glViewport(0, 0, width, height);
            rippleShader.draw(textureId, timestamp);
            currentFbo.unbind();

            textureId = currentFbo.getTexture();
        }

        // Each blend image with a loaded texture adds one blend pass with its own mode and
        // opacity.
        if (blendImages != null) {
            for (BlendImage bi : blendImages) {
                if (bi.textureId == -1) {
                    continue;
                }
                currentFbo = fboPool[fboIndex++ % fboPool.length];
                BlendShader shader = shaderPool.get(bi.blendMode);
                currentFbo.setSize(width, height);
                GLES20.glViewport(0, 0, width, height);
                shader.blend(textureId, bi.textureId, bi.opacity);
                currentFbo.unbind();
                textureId = currentFbo.getTexture();
            }
        }

        // Second group of passes: masks, draw view, LUTs, effect video, overlay images and prism.
        textureId = renderPipeline(textureId, width, height);

        // A shape is drawn instead of a sticker when both are set.
        if (shapeShader != null) {
            currentFbo = fboPool[fboIndex++ % fboPool.length];
            currentFbo.setSize(width, height);
            GLES20.glViewport(0, 0, width, height);
            shapeShader.render(textureId, animProgress);
            currentFbo.unbind();

            textureId = currentFbo.getTexture();

            animProgress += animStep;
        } else if (gifPlayer != null) {
            // The sticker time is progress times 1000, e.g. 0.3 gives 300.
            gifPlayer.setIntensity(1.0f);
            gifPlayer.setTimestamp((long) (animProgress * 1000));
            textureId = gifPlayer.render(textureId);

            animProgress += animStep;
            // Animation progress bounces between 0 and 1
            if (animProgress >= 1.0f || animProgress <= 0.0f) {
                // With step 0.06, progress reaches 1.02 after 17 frames and then starts falling;
                // the first step moves away from 0, so the bounce does not trigger at the start.
                animStep *= -1;
            }
        }

        // If its canvas cannot be locked, the view layer is released and the frame returns without
        // drawing to the viewport.
        if (primaryView != null) {
            Canvas canvas;
            try {
                canvas = primarySurface.lockCanvas(null);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                releasePrimaryView(true);
                return;
            }
            // Each view layer is cleared, drawn, posted and latched into its OES texture before
            // being composited.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            primaryView.draw(canvas);
            primarySurface.unlockCanvasAndPost(canvas);
            primaryTexture.updateTexImage();

            currentFbo = fboPool[fboIndex++ % fboPool.length];
            currentFbo.setSize(width, height);
            GLES20.glViewport(0, 0, width, height);
            oesRenderer.render(textureId, primaryTextureId);
            currentFbo.unbind();

            textureId = currentFbo.getTexture();
        }

        // Same composite for the secondary and tertiary views, in that order, without the
        // lock-failure handling.
        if (secondaryView != null) {
            Canvas canvas = secondarySurface.lockCanvas(null);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            secondaryView.draw(canvas);
            secondarySurface.unlockCanvasAndPost(canvas);
            secondaryTexture.updateTexImage();

            currentFbo = fboPool[fboIndex++ % fboPool.length];
            currentFbo.setSize(width, height);
            GLES20.glViewport(0, 0, width, height);
            oesRenderer.render(textureId, secondaryTextureId);
            currentFbo.unbind();

            textureId = currentFbo.getTexture();
        }

        if (tertiaryView != null) {
            Canvas canvas = tertiarySurface.lockCanvas(null);
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            tertiaryView.draw(canvas);
            tertiarySurface.unlockCanvasAndPost(canvas);
            tertiaryTexture.updateTexImage();

            currentFbo = fboPool[fboIndex++ % fboPool.length];
            currentFbo.setSize(width, height);
            GLES20.glViewport(0, 0, width, height);
            oesRenderer.render(textureId, tertiaryTextureId);
            currentFbo.unbind();

            textureId = currentFbo.getTexture();
        }

        // Undoes renderScale, e.g. 540 x 960 at 0.5 returns to 1080 x 1920.
        width = Math.round(width / renderScale);
        height = Math.round(height / renderScale);
        if (hasPendingCapture) {
            drawToViewport(textureId, 0, 0, width, height);
            return;
        }
        // Final draw of the composed texture at full size.
        GLES20.glViewport(0, 0, width, height);
        textureShader.draw(null, null, null, textureId, -1, 0, true);
    }

    protected void initPipeline(Bitmap bitmap) {
        // A second call releases the previous pipeline before building a new one.
        if (!released) {
            release();
        }

        requestCounter = new AtomicInteger();
        // Three slots let every pass read up to two earlier outputs without overwriting them.
        fboPool = new FrameBufferWrapper[3];
        for (int i = 0; i < fboPool.length; i++) {
            fboPool[i] = new FrameBufferWrapper();
        }
        // A bitmap is copied into imageTexture; without one an OES texture is created that the
        // bgTexture pass reads each frame.
        if (bitmap != null) {
            imageTexture = TextureUtil.loadCopiedTexture(bitmap, true);
        } else {
            bgTexture = GlUtil.createOesTexture();
        }
        passShader = new PassShader();
        textureShader = new TextureFilter();
        shaderPool = new ShaderPool();
        imageShader = new ImageShader();
        maskFilter = new MaskFilter();
        // Clearing released lets blend and overlay image loads run again.
        released = false;
    }

    public void setDispersionMasks(final Bitmap maskQuantity, final Bitmap maskShape, final Dispersion dispersion) {
        // The settings are copied on the calling thread so later changes by the caller do not
        // reach the queued task.
        final Dispersion dispersionCopy = new Dispersion(dispersion);
        // Only the newest request is kept: a queued older one is removed before the new task is
        // posted.
        if (pendingDispersionTask != null) {
            removeRenderThreadTask(pendingDispersionTask);
        }
        postToRenderThread(pendingDispersionTask = () -> applyDispersionMasks(dispersionCopy, maskQuantity, maskShape));
    }

    private void loadLookupTexture(String fullPath) {
        releaseLookupTexture();
        if (fullPath == null) {
            return;
        }
        lookupTexture = TextureUtil.loadTextureFromPath(fullPath);
    }

    public void releaseDispersionCache() {
        postToRenderThread(DispersionShaderCache::release);
    }

    public void resetRipple() {
        postToRenderThread(this::releaseRipple);
    }

    public boolean isRippleReady() {
        return rippleShader != null && materialTexture != -1;
    }

    public void releaseEffects() {
        postToRenderThread(this::releaseAll);
    }

    public void release() {
        // Set first so that image loads still queued return early.
        released = true;
        hasPendingCapture = false;
        if (passShader != null) {
            passShader.release();
            passShader = null;
        }
        if (textureShader != null) {
            textureShader.release();
            textureShader = null;
        }
        if (bgTexture != -1) {
            GlUtil.deleteTexture(bgTexture);
            bgTexture = -1;
        }
        if (imageTexture != -1) {
            GlUtil.deleteTexture(imageTexture);
            imageTexture = -1;
        }
        if (shaderPool != null) {
            shaderPool.release();
            shaderPool = null;
        }
        if (maskFilter != null) {
            maskFilter.release();
            maskFilter = null;
        }
        if (oesRenderer != null) {
            oesRenderer.release();
            oesRenderer = null;
        }
        if (imageShader != null) {
            imageShader.release();
            imageShader = null;
        }
        if (prismShader != null) {
            prismShader.release();
            prismShader = null;
        }
        releaseShape();
        releaseGifSticker();
        releaseLookupTexture();
        releasePrimaryView(true);
        releaseResources(true, true);
        releaseSecondaryView();
        releaseDispersion();
        releaseWaterFlow(true);
        releaseOverlaySurface(true);
        releaseFrameResources();
        releaseLutFilter();
        releaseOverlayFilter();
        releaseVideoEffect();
        resetEffectState();
        releaseMaskTexture();
        // After this, renderFrame has no ring to draw into; initPipeline must run again before the
        // next frame.
        if (fboPool != null) {
            for (FrameBufferWrapper fbo : fboPool) {
                if (fbo != null) {
                    fbo.release();
                }
            }
            fboPool = null;
        }
    }

    /**
     * Runs the task on the thread that owns the GL context; every setter depends on it to change
     * renderer state between frames.
     */
    public abstract void postToRenderThread(Runnable task);
}

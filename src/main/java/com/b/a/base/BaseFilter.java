/*
 * Runs one OpenGL ES render pass: a full-screen quad is drawn with a shader program, sampling up
 * to three input textures, either onto the screen or into the filter's own framebuffer texture.
 * Filters chain by registering targets, and after each offscreen draw the output texture id is
 * written into each target's input slot. The order of calls is init (program and locations), then
 * initFramebuffer (crop rectangle and framebuffer), then setInput per slot, then draw or render.
 * viewRect is shared by initFramebuffer and draw, so draw cannot run before the framebuffer has
 * been set up.
 */
package com.b.a.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.util.Log;

import com.b.a.gl.ShaderUtils;
import com.prilaren.utils.EncryptShaderUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

public class BaseFilter {

    /**
     * Crop rectangle in texture pixels, written by computeViewport; its width and height size both
     * the framebuffer texture and the viewport.
     */
    protected Rect viewRect;
    protected int programId;//着色器程式
    protected int[] framebuffers;//帧缓存编号
    protected int[] textures;//帧缓存绑定的纹理的编号
    /**
     * Maps an input slot to a GL texture id; draw binds slots 0, 1 and 2 to texture units 0, 1 and
     * 2.
     */
    protected Map<Integer, Integer> textureIds = new HashMap();//TEXTURE0:编号1;TEXTURE1:编号2
    /**
     * Records every object passed to setInput per slot, including types that produce no texture
     * id.
     */
    protected Map<Integer, Object> inputObjects = new HashMap();
    /**
     * Downstream filter mapped to the slot that receives this filter's output; a non-empty map
     * forces draw to render offscreen. Because the filter is the key, adding the same filter again
     * replaces its slot.
     */
    protected Map<BaseFilter, Integer> targets = new HashMap();
    private int positionAttrib;
    private int texCoordAttrib;
    private int textureUniform;
    private int texture1Uniform;
    private int texture2Uniform;
    /**
     * Number of slots bound in draw and looked up in init; only slots 0 to 2 are handled, so any
     * higher count adds nothing.
     */
    private int inputCount;//输入纹理数目
    private FloatBuffer positionBuffer;
    private FloatBuffer texCoordBuffer;
    private FloatBuffer flippedTexCoordBuffer;
    private boolean useHalfFloat = false;

    public BaseFilter() {
        this(1);
    }

    /**
     * The buffers are direct and in native order because glVertexAttribPointer reads them from
     * outside the Java heap.
     */
    public BaseFilter(int inputCount) {
        this.inputCount = inputCount;


        positionBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Corners in the order top-left, top-right, bottom-left, bottom-right, so a four-vertex
        // triangle strip covers all of clip space.
        float[] positionData = new float[]{-1.0F, 1.0F, 1.0F, 1.0F, -1.0F, -1.0F, 1.0F, -1.0F};
        positionBuffer.put(positionData).position(0);

        texCoordBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Maps texture coordinate (0,0) to the top-left vertex; this set is used for on-screen
        // draws.
        float[] texData = new float[]{0.0F, 0.0F, 1.0F, 0.0F, 0.0F, 1.0F, 1.0F, 1.0F};
        texCoordBuffer.put(texData).position(0);

        flippedTexCoordBuffer = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The same corners with V reversed, used for framebuffer draws, so offscreen output is
        // flipped vertically relative to on-screen output.
        float[] flippedTexData = new float[]{0.0F, 1.0F, 1.0F, 1.0F, 0.0F, 0.0F, 1.0F, 0.0F};
        flippedTexCoordBuffer.put(flippedTexData).position(0);
    }

    /**
     * Called right before the draw call.
     */
    protected void onDraw(){

    }

    /**
     * Computes the centered crop of the texture that matches the render aspect ratio.
     */
    private void computeViewport(int textureWidth, int textureHeight, int renderWidth, int renderHeight) {
        // Example: a 1000x1000 texture with a 1080x1920 render gives renderRatio 0.5625 and
        // textureRatio 1.0. The else branch runs, so cropWidth is 562, left is 219 and the
        // rectangle is (219, 0, 781, 1000).
        float renderRatio = (float) renderWidth * 1.0f / (float) renderHeight;
        float textureRatio = (float) textureWidth * 1.0f / (float) textureHeight;
        int cropWidth;
        int cropHeight;
        int left;
        int top;
        // A texture narrower than the render keeps its full width and trims rows equally at the
        // top and bottom; for a 1080x1920 texture and a 1000x1000 render, cropHeight is 1080 and
        // top is 420.
        if (textureRatio < renderRatio) {
            cropHeight = (int) ((float) renderHeight * 1.0f / (float) renderWidth * (float) textureWidth);
            top = (textureHeight - cropHeight) / 2;
            cropWidth = textureWidth;
            left = 0;
        } else {
            cropWidth = (int) ((float) textureHeight * renderRatio);
            left = (textureWidth - cropWidth) / 2;
            top = 0;
            cropHeight = textureHeight;
        }

        this.viewRect = new Rect();
        this.viewRect.left = left;
        this.viewRect.top = top;
        this.viewRect.right = left + cropWidth;
        this.viewRect.bottom = top + cropHeight;
    }

    /**
     * 帧缓存/屏幕渲染
     */
    public int draw(boolean isFbo) {
        // An offscreen pass is needed when the caller asks for one or when any filter consumes
        // this output.
        boolean needsFBO = isFbo || !this.targets.isEmpty();
        int textureId;
        if (needsFBO) {
            // Offscreen, the framebuffer texture is exactly the crop size, so the viewport starts
            // at the origin; on screen, the crop offset positions the output.
            GLES20.glViewport(0, 0, this.viewRect.width(), this.viewRect.height());
        } else {
            GLES20.glViewport(this.viewRect.left, this.viewRect.top, this.viewRect.width(), this.viewRect.height());
        }

        if (needsFBO) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[0]);//绑定
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUseProgram(programId);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        GLES20.glDepthFunc(GLES20.GL_LEQUAL);

        // Each slot is bound to the unit that matches its index, and the unit number is written
        // into that slot's sampler uniform. A slot with no stored id unboxes null and throws.
        for(int i = 0; i < this.inputCount; ++i) {
            if (i == 0) {
                //激活纹理
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);//TEXTURE0
                //操作纹理0
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds.get(0));
                //将纹理单元0与片元着色器的变量sTexture连接起来，纹理0代表sTexture
                GLES20.glUniform1i(this.textureUniform, 0);
            }

            if (i == 1) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds.get(1));
                GLES20.glUniform1i(this.texture1Uniform, 1);
            }

            if (i == 2) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds.get(2));
                GLES20.glUniform1i(this.texture2Uniform, 2);
            }
        }
        //启用顶点
        GLES20.glEnableVertexAttribArray(this.positionAttrib);
        //数组数据
        //type:值有GL_BYTE,GL_UNSIGNED_BYTE,GL_SHORT,GL_UNSIGNED_SHORT,GL_FLOAT
        //stride:相邻数据 偏移量（0表示紧密相连）
        GLES20.glVertexAttribPointer(this.positionAttrib, 2, GLES20.GL_FLOAT, false, 0, this.positionBuffer);
        GLES20.glEnableVertexAttribArray(this.texCoordAttrib);
        // The choice of coordinate set follows the same flag that chose the target.
        if (needsFBO) {
            GLES20.glVertexAttribPointer(this.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, this.flippedTexCoordBuffer);
        } else {
            GLES20.glVertexAttribPointer(this.texCoordAttrib, 2, GLES20.GL_FLOAT, false, 0, this.texCoordBuffer);
        }

        // Hook for subclasses to set their own uniforms while the program is bound and the
        // attributes are set.
        this.onDraw();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Unbinds the framebuffer before handing the output on, so later passes draw to their own
        // targets. Every target receives the same texture id in its registered slot.
        if (needsFBO) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            textureId = this.textures[0];

            for (Map.Entry<BaseFilter, Integer> entry : this.targets.entrySet()) {
                entry.getKey().setTextureId(entry.getValue(), textureId);
            }
        } else {
            // -1 means the result went to the screen and no texture can be read back.
            textureId = -1;
        }

        // Resets the attribute, texture and program state so the next filter starts from a clean
        // binding.
        GLES30.glDisableVertexAttribArray(this.positionAttrib);
        GLES30.glDisableVertexAttribArray(this.texCoordAttrib);
        GLES30.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES30.glUseProgram(0);
        // GL errors are only logged; the return value does not change.
        int errCode = GLES20.glGetError();
        if (errCode != 0) {
            Log.e("BaseFilter", "render: errCode=" + errCode);
        }

        return textureId;
    }

    public void releaseFramebuffer() {
        if (this.textures != null) {
            GLES20.glDeleteTextures(1, this.textures, 0);//删除纹理对象
            this.textures = null;
        }

        if (this.framebuffers != null) {
            GLES20.glDeleteFramebuffers(1, this.framebuffers, 0);//删除帧缓存对象
            this.framebuffers = null;
        }

    }

    /**
     * Frees the program, the vertex buffers, the framebuffer and the input textures;
     * exceptTextureId spares one input id, such as a texture the caller still owns.
     */
    public void destroy(int exceptTextureId) {
        GLES20.glDeleteProgram(this.programId);//删除程序
        this.programId = 0;
        if (this.positionBuffer != null) {
            this.positionBuffer.clear();
            this.positionBuffer = null;
        }

        if (this.texCoordBuffer != null) {
            this.texCoordBuffer.clear();
            this.texCoordBuffer = null;
        }

        if (this.flippedTexCoordBuffer != null) {
            this.flippedTexCoordBuffer.clear();
            this.flippedTexCoordBuffer = null;
        }

        this.releaseFramebuffer();
        // The array keeps its full size even when an id is skipped; the unused tail stays 0, and
        // GL ignores texture name 0 on delete.
        int arrLength = this.textureIds.size();
        int[] temp = new int[arrLength];
        int i = 0;

        for (Integer id : this.textureIds.values()) {
            if (id != exceptTextureId) {
                temp[i] = id;
                i++;
            }
        }
        //删除数组中纹理对象
        GLES20.glDeleteTextures(arrLength, temp, 0);
    }

    public void setTextureId(int slotNum, int textureId) {
        this.textureIds.put(slotNum, textureId);
    }

    /**
     * A Bitmap is uploaded at once. A BaseFilter registers this filter as its target, so the id
     * arrives only when that filter draws offscreen. An Integer is used as an existing texture id.
     */
    public void setInput(int slotNum, Object object) {
        int textureId;
        if (object instanceof Bitmap) {
            textureId = ShaderUtils.loadTexture((Bitmap)object);
            this.textureIds.put(slotNum, textureId);
        } else if (object instanceof BaseFilter) {
            ((BaseFilter)object).addTarget(this, slotNum);
        } else if (object instanceof Integer) {
            this.textureIds.put(slotNum, (Integer)object);
        }

        this.inputObjects.put(slotNum, object);
    }

    public void loadShaders(Context context, String vertex, String fragment) {
        // Both shader names are resolved under the shader/fx/ asset folder.
        String vertexShaderCode = EncryptShaderUtil.instance.getShaderStringFromAsset("shader/fx/"+vertex);//读取文件内容
        String fragmentShaderCode = EncryptShaderUtil.instance.getShaderStringFromAsset("shader/fx/"+fragment);

        this.programId = ShaderUtils.createProgram(vertexShaderCode, fragmentShaderCode);//创建shader
    }

    /**
     * 注册一个接收本滤镜输出纹理的目标滤镜及其输入槽
     * @param filter 目标滤镜
     * @param slotNum 目标输入槽
     */
    public void addTarget(BaseFilter filter, int slotNum) {
        this.targets.put(filter, slotNum);
    }

    /**
     * 初始化帧缓存
     * @param region 视图区域
     * @param useHalfFloat 是否使用半浮点纹理
     */
    public void initFramebuffer(ViewRegion region, boolean useHalfFloat) {
        this.useHalfFloat = useHalfFloat;
        // The region's left and top are passed as the texture size and its right and bottom as the
        // render size, in that parameter order.
        this.computeViewport(region.left, region.top, region.right, region.bottom);
        int width = this.viewRect.width();
        int height = this.viewRect.height();
        int err;
        // Deletes any earlier framebuffer and texture, so calling this again on a size change
        // replaces them rather than leaking them.
        if (this.framebuffers != null) {
            GLES20.glDeleteFramebuffers(1, this.framebuffers, 0);//删除帧缓存对象
            this.framebuffers = null;
        }

        if (this.textures != null) {
            GLES20.glDeleteTextures(1, this.textures, 0);//删除纹理对象
            this.textures = null;
        }

        this.framebuffers = new int[1];//创建帧缓存对象
        this.textures = new int[1];//创建纹理对象
        GLES20.glGenFramebuffers(1, this.framebuffers, 0);
        GLES20.glGenTextures(1, this.textures, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, this.framebuffers[0]);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);//激活纹理，使用纹理0
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textures[0]);//绑定textures[0]到当前存活的TEXTURE0
        // The half-float path calls GLES30, so it needs an OpenGL ES 3.0 context; the other path
        // allocates an 8-bit RGBA texture with no pixel data.
        if (useHalfFloat) {
            GLES30.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES30.GL_RGBA16F, width, height, 0, GLES20.GL_RGBA, GLES30.GL_HALF_FLOAT, null);
        } else {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);//设定纹理尺寸并且传递纹理
        }
        //指定当前纹理的环绕与放大/缩小过滤方式
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, this.textures[0], 0);//FrameBuffer与textures进行绑定 GLES20.GL_COLOR_ATTACHMENT0
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);//解绑textures
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);//解绑framebuffers

        //检查初始化异常
        if ((err = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            // A status other than complete is only logged; the method still returns normally.
            Log.e("BaseFilter", "initFBO: Failed to set up render buffer with status " + err + " and error " + GLES20.glGetError());
        }

    }

    /**
     * Draws on screen unless targets are registered, in which case draw goes offscreen and returns
     * the texture id.
     */
    public int render() {
        return this.draw(false);
    }

    /**
     * Must run before draw, because it creates programId and looks up the attribute and sampler
     * locations that draw binds.
     */
    public void init(Context context, String vertexShader, String fragmentShader) {
        this.loadShaders(context, vertexShader, fragmentShader);
        this.positionAttrib = GLES20.glGetAttribLocation(this.programId, "aPosition");
        this.texCoordAttrib = GLES20.glGetAttribLocation(this.programId, "aTexCoord");

        // Looks up a sampler location only for slots below inputCount; with inputCount 1, only
        // sTexture is looked up.
        for(int j = 0; j < this.inputCount; ++j) {
            if (j == 0) {
                this.textureUniform = GLES20.glGetUniformLocation(this.programId, "sTexture");
            }

            if (j == 1) {
                this.texture1Uniform = GLES20.glGetUniformLocation(this.programId, "u_Texture1");
            }

            if (j == 2) {
                this.texture2Uniform = GLES20.glGetUniformLocation(this.programId, "u_Texture2");
            }
        }

    }
}

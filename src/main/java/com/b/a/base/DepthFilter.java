/*
 * Draws two input textures through a shader onto a dense triangle grid seen through an
 * orthographic camera, either to the screen or into the filter's first framebuffer. The
 * constructor loads the shaders, caches attribute and uniform locations through init, and uploads
 * the position grid once. Each draw picks a texture-coordinate set by destination, rebuilds the
 * matrices from the camera fields, draws, and when offscreen hands the framebuffer texture to
 * every registered target. Setters only store values, so they take effect on the next draw.
 */
package com.b.a.base;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.Matrix;

import com.alvivel.photo.RenderConfig;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static android.opengl.GLES20.*;

public class DepthFilter extends BaseFilter {
  /**
   * Half of it, 2, is the per-vertex component count passed to both glVertexAttribPointer calls.
   */
  private final static int componentCount = 4;//顶点坐标与纹理坐标的分量数之和
  private final FloatBuffer vertexBuffer;
  private final FloatBuffer gridTexCoordBuffer;
  /**
   * Must stay declared above the arrays below, whose initializers read it in declaration order; 20
   * gives 41 rows by 21 columns of points, 800 cells and 4800 vertices per array.
   */
  int gridSize = 20;
  /**
   * Y runs from 1.025 on the first row to -1.025 on the last, slightly past the -1..1 range on
   * both axes.
   */
  float[] vertexCoords = createGridVertices(gridSize, -1.025f, 1.025f, 1.025f, -1.025f);
  float[] texCoords = createGridVertices(gridSize, 0, 1, 0, 1);
  /**
   * Same grid with v running from 1 to 0; draw uses it for offscreen passes, so rows are sampled
   * in the opposite vertical order to the on-screen pass.
   */
  float[] flippedTexCoords = createGridVertices(gridSize, 0, 1, 1, 0);
  /**
   * Scale values and upY default to 1 and the rest to 0, giving an eye at (0,0,4) looking at
   * (0,0,-2) with +Y up.
   */
  private float scaleX = 1, scaleNear = 1, scaleFar = 1, upY = 1, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upZ;
  private float[] modelMatrix = new float[16];
  private float[] viewMatrix = new float[16];
  private float[] projectionMatrix = new float[16];
  private float[] mvpMatrix = new float[16];
  private int mvpMatrixLocation, positionLocation, texCoordLocation, inputTexture0Location, inputTexture1Location, zeroFarLocation, enableLocation;
  /**
   * Only compared with 0: draw sends zeroFar as 1 when this is 0 and as 0 otherwise.
   */
  private float zeroDepth;

  public DepthFilter(Context context, ViewRegion rect) {
    init(context, "depth2_vsh", "depth2_fsh");
    initFramebuffer(rect, false);

    // Field initializers have already run, so vertexCoords is filled; positions never change and
    // are uploaded once, while gridTexCoordBuffer is only sized here and filled in each draw.
    vertexBuffer =
        ByteBuffer.allocateDirect(vertexCoords.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
    gridTexCoordBuffer =
        ByteBuffer.allocateDirect(texCoords.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();
    vertexBuffer.put(vertexCoords).position(0);//定点buff
  }

  /**
   * Builds a (2*segments+1) by (segments+1) lattice from (l,b) to (r,t) and emits two triangles
   * per cell as flat x,y pairs. The ends are interpolated too, so with segments 20, b 0 and t 1,
   * row 40 gets 1/40*40 = 1. Output length is 2*segments*segments*12, for example 9600 floats for
   * 20.
   */
  private static float[] createGridVertices(int segments, float l, float r, float b, float t) {
    PointF[][] vertices = new PointF[2 * segments + 1][segments + 1];
    int rows = vertices.length;
    int cols = vertices[0].length;

    for (int i = 0; i < rows; i++) {
      float y = i == 0 ? b : i == rows ? t : (t - b) / (rows - 1) * i + b;
      for (int j = 0; j < cols; j++) {
        float x = j == 0 ? l : j == cols ? r : (r - l) / (cols - 1) * j + l;
        vertices[i][j] = new PointF(x, y);
      }
    }
    // 将坐标点列表转换为绘制三角形所需的顶点坐标列表
    List<Float> vertexList = new ArrayList<>();
    for (int i = 0; i < vertices.length - 1; i++) {
      for (int j = 1; j < vertices[0].length; j++) {
        // Both triangles of a cell share the diagonal from rowRight to nextRowLeft.
        PointF rowRight = vertices[i][j];
        PointF rowLeft = vertices[i][j - 1];
        PointF nextRowRight = vertices[i + 1][j];
        PointF nextRowLeft = vertices[i + 1][j - 1];
        // 添加第一个三角形的顶点坐标
        vertexList.add(rowLeft.x);
        vertexList.add(rowLeft.y);
        vertexList.add(rowRight.x);
        vertexList.add(rowRight.y);
        vertexList.add(nextRowLeft.x);
        vertexList.add(nextRowLeft.y);
        // 添加第二个三角形的顶点坐标
        vertexList.add(nextRowRight.x);
        vertexList.add(nextRowRight.y);
        vertexList.add(rowRight.x);
        vertexList.add(rowRight.y);
        vertexList.add(nextRowLeft.x);
        vertexList.add(nextRowLeft.y);
      }
    }
    // Unboxes the list into the primitive array that FloatBuffer.put needs.
    float[] vertexArray = new float[vertexList.size()];
    for (int i = 0; i < vertexList.size(); i++) {
      vertexArray[i] = vertexList.get(i);
    }
    return vertexArray;
  }

  private void updateMatrices() {
    //矩阵的相关设置
    Matrix.orthoM(projectionMatrix, 0, -0.33f * scaleX, 0.33f * scaleX, -0.33f, 0.33f, -2f * scaleNear, 5f * scaleFar);
    // eyeZ and centerZ are offsets added to base depths of 4 and -2, not absolute positions.
    Matrix.setLookAtM(viewMatrix, 0, eyeX, eyeY, 4 + eyeZ, centerX, centerY, -2 + centerZ, upX, upY, upZ);
    Matrix.setIdentityM(modelMatrix, 0);
  }

  /**
   *
   * @param toFramebuffer 离线渲染
   */
  @Override
  public int draw(boolean toFramebuffer) {
    // Any registered target forces the framebuffer path even when toFramebuffer is false.
    boolean offscreen = !targets.isEmpty() || toFramebuffer;
    if (offscreen) {
      // The framebuffer is addressed from its own origin, while the screen path is offset by the
      // region's left and top.
      glViewport(0, 0, viewRect.width(), viewRect.height());
    } else {
      glViewport(viewRect.left, viewRect.top, viewRect.width(), viewRect.height());
    }

    //离屏缓存
    if (offscreen) {
      glBindFramebuffer(GL_FRAMEBUFFER, framebuffers[0]);
      // Refilled on each draw because the orientation depends on the destination; both coordinate
      // arrays have the same length, so the buffer sized in the constructor always fits.
      gridTexCoordBuffer.put(flippedTexCoords).position(0);
    } else {
      gridTexCoordBuffer.put(texCoords).position(0);
    }
    // 清除颜色和深度缓冲区
    glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);
    //着色器程序
    glUseProgram(this.programId);
    // Called after glUseProgram because it sets the enable uniform, which applies only to the
    // program in use; it also recomputes the view and projection matrices.
    onDraw();
    // 更新uniform
    glUniform1f(zeroFarLocation, zeroDepth == 0 ? 1 : 0);
    Matrix.setIdentityM(modelMatrix, 0);
    // 绑定顶点数据
    vertexBuffer.position(0);
    glVertexAttribPointer(positionLocation, componentCount / 2, GL_FLOAT, false, 0, vertexBuffer);
    glEnableVertexAttribArray(positionLocation);
    gridTexCoordBuffer.position(0);
    glVertexAttribPointer(texCoordLocation, componentCount / 2, GL_FLOAT, false, 0, gridTexCoordBuffer);
    glEnableVertexAttribArray(texCoordLocation);
    //绑定纹理
    glActiveTexture(GL_TEXTURE0);
    glBindTexture(GL_TEXTURE_2D, textureIds.get(0));
    // Sampler uniforms take the texture unit index, not the texture id: inputTexture0 reads unit 0
    // and inputTexture1 reads unit 1.
    glUniform1i(inputTexture0Location, 0);

    //绑定纹理
    glActiveTexture(GL_TEXTURE1);
    glBindTexture(GL_TEXTURE_2D, textureIds.get(1));
    glUniform1i(inputTexture1Location, 1);

    // 将模型矩阵与视图矩阵相乘，得到模型视图矩阵
    Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
    // 将模型视图矩阵与投影矩阵相乘，得到最终的投影矩阵
    Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvpMatrix, 0);
    // 将最终的投影矩阵传递给着色器
    glUniformMatrix4fv(mvpMatrixLocation, 1, false, mvpMatrix, 0);

    // 绘制
    glDrawArrays(GL_TRIANGLES, 0, vertexCoords.length / 2);

    // -1 is returned for an on-screen draw; offscreen draws return textures[0].
    int textureId = -1;
    if (offscreen) {
      glBindFramebuffer(GL_FRAMEBUFFER, 0);
      textureId = textures[0];
      // Each target receives the result under the input index it was registered with.
      for (Map.Entry<BaseFilter, Integer> entry : targets.entrySet()) {
        entry.getKey().setTextureId(entry.getValue(), textureId);
      }
    }
    // Attribute arrays, the texture binding and the program are reset, so later GL calls start
    // from an unbound state.
    glDisableVertexAttribArray(positionLocation);
    glDisableVertexAttribArray(texCoordLocation);
    // 解绑纹理
    glBindTexture(GL_TEXTURE_2D, 0);
    glUseProgram(0);

    return textureId;
  }

  public void setZeroDepth(float zeroDepth) {
    this.zeroDepth = zeroDepth;
  }

  public void setScaleX(float scaleX) {
    this.scaleX = scaleX;
  }

  /**
   * Registers targetId through setInput at index 1; draw binds textureIds.get(1) to unit 1.
   */
  public void setOutputTarget(int targetId) {
    setInput(1, targetId);
  }

  @Override
  public void init(Context context, String vshName, String fshName) {
    super.init(context, vshName, fshName);
    // The lookups come after super.init so that programId holds the linked program; a name missing
    // from the shaders yields -1, and GL ignores uniform writes to -1.
    mvpMatrixLocation = glGetUniformLocation(programId, "u_MVPMatrix");
    positionLocation = glGetAttribLocation(programId, "a_Position");
    texCoordLocation = glGetAttribLocation(programId, "a_TexCoord");
    inputTexture0Location = glGetUniformLocation(programId, "inputTexture0");
    inputTexture1Location = glGetUniformLocation(programId, "inputTexture1");
    zeroFarLocation = glGetUniformLocation(programId, "zeroFar");
    enableLocation = glGetUniformLocation(programId, "enable");
  }

  @Override
  protected void onDraw() {
    updateMatrices();
    // Reads the global RenderConfig flag on every draw, so toggling it changes the output without
    // touching this filter.
    glUniform1f(enableLocation, RenderConfig.enabled ? 1 : 0);
  }

  public void setEyeX(float eyeX) {
    this.eyeX = eyeX;
  }

  public void setEyeY(float eyeY) {
    this.eyeY = eyeY;
  }

  public void setCenterX(float centerX) {
    this.centerX = centerX;
  }

  public void setCenterY(float centerY) {
    this.centerY = centerY;
  }

  public void setUpZ(float upZ) {
    this.upZ = upZ;
  }
}

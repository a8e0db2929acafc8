/*
 * Serializes an object into an Android Parcel and rebuilds it by reflection, so a class can be
 * parcelable without hand-written write and read code. writeToParcel walks the declared fields and
 * writes each supported kind with the matching Parcel call. The Creator made by CREATOR walks the
 * same fields of a freshly constructed instance and reads each kind back with the paired call. The
 * parcel holds no field names, so both sides must visit fields in the same sequence and skip the
 * same ones, and every unsupported kind is passed over on both sides. instanceofParcelable decides
 * the fallback case for nested Parcelable fields.
 */
package com.pelbevo.core.util;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Parcelable.Creator;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class ParcelableUtil {

  /**
   * Writes fields in getDeclaredFields order. An exception on one field is printed and the loop
   * goes on to the next, so that field is left out of the parcel. Primitive values come back boxed
   * from Field.get and are unboxed by the casts below.
   */
  public static void writeToParcel(Object object, Parcel dest, int flags) {
    Class<? extends Object> cl = object.getClass();
    Field[] fields = cl.getDeclaredFields();
    // Private fields need this before Field.get can read them.
    AccessibleObject.setAccessible(fields, true);
    for (Field field : fields) {
      Class<?> type = field.getType();
      try {
        if (type.isArray()) {
          Class<?> inner = type.getComponentType();
          if (inner == String.class) {
            dest.writeStringArray((String[]) field.get(object));
            continue;
          }
          if (inner == int.class) {
            dest.writeIntArray((int[]) field.get(object));
            continue;
          }
          if (inner == double.class) {
            dest.writeDoubleArray((double[]) field.get(object));
            continue;
          }
          if (inner == long.class) {
            dest.writeLongArray((long[]) field.get(object));
            continue;
          }
          if (inner == float.class) {
            dest.writeFloatArray((float[]) field.get(object));
            continue;
          }
          if (inner == boolean.class) {
            dest.writeBooleanArray((boolean[]) field.get(object));
            continue;
          }
          // Arrays of any other component type write nothing; the reader skips them too, which
          // keeps both streams aligned.
          continue;
        }

        if (type == String.class) {
          dest.writeString((String) field.get(object));
          continue;
        }

        if (type == int.class) {
          dest.writeInt((Integer) field.get(object));
          continue;
        }

        if (type == double.class) {
          dest.writeDouble((Double) field.get(object));
          continue;
        }

        if (type == long.class) {
          dest.writeLong((Long) field.get(object));
          continue;
        }

        if (type == float.class) {
          dest.writeFloat((Float) field.get(object));
          continue;
        }
        if (type == boolean.class) {
          // A boolean goes out as a single byte, 1 for true and 0 for false, matching the readByte
          // comparison in createFromParcel.
          dest.writeByte((byte) (((Boolean) field.get(object)).booleanValue() ? 1
              : 0));
          continue;
        }
        if (type == Map.class) {
          // The value type comes from the field's generic signature. The map is written only when
          // that type is String or a class whose no-arg instance is Parcelable. Building that
          // throwaway instance needs a public no-arg constructor; if it fails, the catch skips the
          // field.
          ParameterizedType pt = (ParameterizedType) field.getGenericType();
          Type[] tp = pt.getActualTypeArguments();
          if (tp.length > 1
              && (tp[1] == String.class || ((Class<?>) tp[1]).newInstance() instanceof Parcelable)) {
            dest.writeMap((Map<?, ?>) field.get(object));
          }
          continue;
        }
        if (type == ArrayList.class) {
          ParameterizedType pt = (ParameterizedType) field.getGenericType();
          Type[] tp = pt.getActualTypeArguments();
          if (tp.length > 0) {
            // String lists use writeStringList. Parcelable element lists use writeTypedList, which
            // the reader undoes with the element class's static CREATOR.
            if (tp[0] == String.class) {
              dest.writeStringList((ArrayList<String>) field.get(object));
            } else if (((Class<?>) tp[0]).newInstance() instanceof Parcelable) {
              dest.writeTypedList((ArrayList<Parcelable>) field.get(object));
            }
          }
          continue;
        }
        // Remaining fields are written only when their declared type lists Parcelable among its
        // own interfaces. writeParcelable also stores the class name so that readParcelable can
        // locate the class.
        if (instanceofParcelable(field)) {
          dest.writeParcelable((Parcelable) field.get(object), flags);
          continue;
        }
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
        e.printStackTrace();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Returns a Creator for clazz that a Parcelable class can expose as its CREATOR field. clazz
   * needs an accessible no-arg constructor, since each read starts from newInstance.
   */
  @SuppressWarnings("unchecked")
  public static final <T> Creator CREATOR(final Class<T> clazz) {
    return new Creator<T>() {
      public T createFromParcel(Parcel source) {
        T object = null;
        try {
          // One try covers the whole loop, so an exception stops reading the remaining fields. The
          // object is then returned as filled so far, or null if construction itself failed.
          object = clazz.newInstance();
          Field[] fields = clazz.getDeclaredFields();
          AccessibleObject.setAccessible(fields, true);
          for (Field field : fields) {
            Class<?> type = field.getType();
            if (type.isArray()) {
              Class<?> inner = type.getComponentType();
              if (inner == String.class) {
                field.set(object, source.createStringArray());
                continue;
              }
              if (inner == int.class) {
                field.set(object, source.createIntArray());
                continue;
              }
              if (inner == double.class) {
                field.set(object, source.createDoubleArray());
                continue;
              }
              if (inner == long.class) {
                field.set(object, source.createLongArray());
                continue;
              }
              if (inner == float.class) {
                field.set(object, source.createFloatArray());
                continue;
              }
              if (inner == boolean.class) {
                field.set(object, source.createBooleanArray());
                continue;
              }
              // Other component types read nothing, mirroring the writer.
              continue;
            }

            if (type == String.class) {
              field.set(object, source.readString());
              continue;
            }
            if (type == int.class) {
              // Primitives use the typed setters and read in the same order and width that
              // writeToParcel wrote them.
              field.setInt(object, source.readInt());
              continue;
            }
            if (type == double.class) {
              field.setDouble(object, source.readDouble());
              continue;
            }
            if (type == long.class) {
              field.setLong(object, source.readLong());
              continue;
            }
            if (type == float.class) {
              field.setFloat(object, source.readFloat());
              continue;
            }
            if (type == boolean.class) {
              // Any byte other than 1 reads as false.
              field.setBoolean(object, (1 == source.readByte()));
              continue;
            }
            if (type == Map.class) {
              ParameterizedType pt = (ParameterizedType) field
                  .getGenericType();
              Type[] tp = pt.getActualTypeArguments();
              if (tp.length > 1) {
                if (tp[1] == String.class) {
                  // readHashMap needs a class loader to rebuild values. For String values the
                  // String class's loader is passed; otherwise the value class's own loader is
                  // used.
                  field.set(object, source.readHashMap(String.class
                      .getClassLoader()));
                } else if (((Class<?>) tp[1]).newInstance() instanceof Parcelable) {
                  field.set(object,
                      source.readHashMap(((Class<?>) tp[1]).getClassLoader()));
                }
              }
              continue;
            }
            if (type == ArrayList.class) {
              ParameterizedType pt = (ParameterizedType) field
                  .getGenericType();
              Type[] tp = pt.getActualTypeArguments();
              if (tp.length > 0) {
                if (tp[0] == String.class) {
                  field.set(object, source.createStringArrayList());
                } else if (((Class<?>) tp[0]).newInstance() instanceof Parcelable) {
                  // The element class's public static CREATOR is fetched by reflection and passed
                  // to createTypedArrayList, mirroring writeTypedList.
                  Creator<?> CREATOR = (Creator<?>) ((Class<?>) tp[0])
                      .getField("CREATOR").get(null);
                  field.set(object, source.createTypedArrayList(CREATOR));
                }
              }
              continue;
            }
            if (instanceofParcelable(field)) {
              // The loader of the field's declared type resolves the class name stored by
              // writeParcelable.
              field.set(object, source.readParcelable(type.getClassLoader()));
              continue;
            }

          }
        } catch (IllegalArgumentException e) {
          e.printStackTrace();
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        } catch (Exception e) {
          e.printStackTrace();
        }
        return object;
      }

      public T[] newArray(int size) {
        // Builds a typed array of clazz; for example, size 3 gives a new T[3] filled with nulls.
        return (T[]) Array.newInstance(clazz, size);
      }

    };
  }

  private static boolean instanceofParcelable(Field field) {
    // Only interfaces declared directly on the field's type are checked. A type that gets
    // Parcelable through a superclass or a super-interface returns false, and both writer and
    // reader skip it.
    Class<?>[] inters = field.getType().getInterfaces();
    if (inters != null) {
      for (int i = 0; i < inters.length; i++) {
        if (inters[i] == Parcelable.class) {
          return true;
        }
      }
    }
    return false;
  }

}

/*
 * Converts values to and from strings through the StringLike type class. Every builder ends in
 * fromTry, which wraps decoding errors in StringLike.Failure. The given codec then reads and
 * writes such values as JSON strings, passing that failure's message to circe as the error.
 */
package uk.co.quarilix.stringlike

import io.circe.{Codec, Decoder, Encoder}

import scala.reflect.ClassTag
import scala.util.{Failure, Try}

trait StringLike[V] {
  def tryDecode(s: String): Try[V]
  extension (v: V) def encode: String
}

trait StringLikeGenerators {
  def fromTry[V: ClassTag](encoder: V => String, decoder: String => Try[V]): StringLike[V] =
    new StringLike[V] {
      // Any decoding failure is reported with the simple name of the target class.
      override def tryDecode(s: String): Try[V] = decoder(s).recoverWith { case ex: Throwable =>
        val fullClassName = summon[ClassTag[V]].runtimeClass.getName
        // The simple name is the text after the last dot: for class uk.co.Colour and input "red",
        // the message reads "red is not a valid Colour".
        val message = s"$s is not a valid ${fullClassName.substring(fullClassName.lastIndexOf('.') + 1)}"
        Failure(new StringLike.Failure(message, ex))
      }
      extension (v: V) override def encode: String = encoder(v)
    }

  def fromEither[V: ClassTag](encoder: V => String, decoder: String => Either[String, V]): StringLike[V] =
    // A Left message becomes an IllegalArgumentException, which is kept as the cause inside the
    // wrapped Failure.
    fromTry(encoder, s => decoder(s).left.map(msg => IllegalArgumentException(msg)).toTry)

  def fromFunctions[V: ClassTag](encoder: V => String, decoder: String => V): StringLike[V] =
    fromTry(encoder, s => Try { decoder(s) })

  def fromOption[V: ClassTag](encoder: V => String, decoder: String => Option[V]): StringLike[V] =
    fromEither(encoder, decoder(_).toRight("No such element"))

  def fromPartialFunction[V: ClassTag](encoder: V => String, decoder: PartialFunction[String, V]): StringLike[V] =
    fromOption(encoder, decoder.lift)

  def fromValues[V: ClassTag](values: Iterable[V], encoder: V => String): StringLike[V] =
    // This is a linear search: if two values encode to the same string, the first found wins, and
    // no match gives "No such element".
    fromOption(encoder, s => values.find(encoder(_) == s))
}

object StringLikeGenerators extends StringLikeGenerators

trait StringLikeJsonSupport {
  final given circeCodec[V](using stringLike: StringLike[V]): Codec[V] = {
    val encoder = Encoder[String].contramap[V](stringLike.encode)
    // The JSON value must first be a string, then only the Failure's message, not the exception,
    // is reported to circe.
    val decoder = Decoder[String].emap(stringLike.tryDecode(_).toEither.left.map(_.getMessage))
    Codec.from(decoder, encoder)
  }
}

object StringLikeJsonSupport extends StringLikeJsonSupport

object StringLike extends StringLikeGenerators, StringLikeJsonSupport {
  class Failure(message: String, cause: Throwable) extends Exception(message, cause)
}

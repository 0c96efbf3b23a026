/*
 * Tests StringLike's constructors by building codecs for the Port case class and the Colour enum,
 * then checking round trips through tryDecode and encode. The tests also check the Failure each
 * bad input yields: its message names the input and the target type, and its cause carries the
 * underlying error. The last test checks that the circe codecs from StringLike go through the same
 * string codec.
 */
package uk.co.quarilix.stringlike

import io.circe.Json
import io.circe.syntax.*
import org.junit.Assert.*
import org.junit.Test

import scala.util.Success

case class Port(n: Int)
enum Colour { case Red, Green, Crimson }

class StringLikeTest {
  /**
   * Unwraps the failed Try and casts it, so a test throws rather than passes if decoding succeeds
   * or fails with another exception type.
   */
  private def failure[V](stringLike: StringLike[V], s: String): StringLike.Failure =
    stringLike.tryDecode(s).failed.get.asInstanceOf[StringLike.Failure]

  @Test def fromTryDecodesEncodesAndNamesTheClassOnFailure(): Unit = {
    val boom = IllegalStateException("boom")
    given stringLike: StringLike[Port] =
      // Only "p1" decodes; every other input fails with the same boom instance, so the cause can
      // be checked by identity.
      StringLike.fromTry(p => s"p${p.n}", s => if s == "p1" then Success(Port(1)) else scala.util.Failure(boom))
    assertEquals(Success(Port(1)), stringLike.tryDecode("p1"))
    assertEquals("p1", Port(1).encode)
    val f = failure(stringLike, "x")
    assertEquals("x is not a valid Port", f.getMessage)
    assertSame(boom, f.getCause)
  }

  @Test def fromEitherMakesTheLeftTheCause(): Unit = {
    val cause = failure(StringLike.fromEither[Port](_.n.toString, _ => Left("bad port")), "x").getCause
    assertEquals(classOf[IllegalArgumentException], cause.getClass)
    assertEquals("bad port", cause.getMessage)
  }

  @Test def fromFunctionsMakesTheThrownExceptionTheCause(): Unit = {
    val stringLike = StringLike.fromFunctions[Port](_.n.toString, s => Port(s.toInt))
    assertEquals(Success(Port(8)), stringLike.tryDecode("8"))
    assertTrue(failure(stringLike, "x").getCause.isInstanceOf[NumberFormatException])
  }

  @Test def fromOptionAndFromPartialFunctionFailOnNoElement(): Unit =
    for stringLike <- Seq(
        StringLike.fromOption[Port](_.n.toString, _.toIntOption.map(Port(_))),
        StringLike.fromPartialFunction[Port](_.n.toString, { case "1" => Port(1) })) do
      assertEquals(Success(Port(1)), stringLike.tryDecode("1"))
      val f = failure(stringLike, "x")
      assertEquals("x is not a valid Port", f.getMessage)
      assertEquals("No such element", f.getCause.getMessage)

  @Test def fromValuesFindsByEncodingAndTheFirstWins(): Unit = {
    // Crimson also encodes to "red", but Red comes first in Colour.values, so "red" decodes to
    // Red.
    val stringLike = StringLike.fromValues[Colour](Colour.values, c => if c == Colour.Crimson then "red" else c.toString.toLowerCase)
    assertEquals(Success(Colour.Green), stringLike.tryDecode("green"))
    assertEquals(Success(Colour.Red), stringLike.tryDecode("red"))
    assertEquals("blue is not a valid Colour", failure(stringLike, "blue").getMessage)
  }

  @Test def jsonCodecGoesThroughTheStringLike(): Unit = {
    import StringLike.given
    given StringLike[Port] = StringLike.fromFunctions(_.n.toString, s => Port(s.toInt))
    assertEquals(Json.fromString("8"), Port(8).asJson)
    assertEquals(Right(Port(8)), Json.fromString("8").as[Port])
    assertEquals("x is not a valid Port", Json.fromString("x").as[Port].left.toOption.get.message)
    // The number 8 is rejected even though the string "8" decodes, so only JSON strings are
    // accepted.
    assertTrue(Json.fromInt(8).as[Port].isLeft)
  }
}

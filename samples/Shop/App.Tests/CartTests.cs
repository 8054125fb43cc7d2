using App.Models;
using App.Services;
using Xunit;

namespace App.Tests;

public class CartTests
{
    [Fact]
    public void PutAddsThePrice()
    {
        var cart = new Cart();
        cart.Put(new Item("Tea", 3));
        Assert.Equal(3, cart.Total);
    }
}

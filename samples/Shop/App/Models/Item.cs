namespace App.Models;

public record Item(string Name, int Price);
